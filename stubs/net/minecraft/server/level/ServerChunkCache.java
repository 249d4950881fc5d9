// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Minecraft's ServerChunkCache: loaded chunks by position; a chunk is loaded only when asked to load. */
public class ServerChunkCache {
    private final Map<Long, LevelChunk> loaded;

    ServerChunkCache(Map<Long, LevelChunk> loaded) {
        this.loaded = loaded;
    }

    /** The chunk if it is loaded, else null; never loads. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.asLong(x, z));
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return load ? loaded.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk()) : getChunkNow(x, z);
    }
}
