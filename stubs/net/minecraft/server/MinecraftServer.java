// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/** Stand-in for Minecraft's MinecraftServer: its world folder, players and tick count. */
public class MinecraftServer {
    private final Path worldDirectory;
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
    }
}
