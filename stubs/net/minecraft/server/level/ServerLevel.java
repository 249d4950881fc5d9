// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel: a server dimension whose chunk source holds its loaded chunks. */
public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(chunks);

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
