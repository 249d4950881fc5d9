// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's client: the game folder, the level, player and connection of the play
 * session, the integrated server when one runs, and the client executor's queue.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public ClientLevel level;
    public LocalPlayer player;
    public ClientPacketListener connection;
    /** Null while playing on a remote server. */
    public MinecraftServer singleplayerServer;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null;) {
            task.run();
        }
    }
}
