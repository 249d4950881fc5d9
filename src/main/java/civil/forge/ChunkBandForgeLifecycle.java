/*
 * Static entry points that pass the server tick end, player join and player logout on to
 * ChunkBandLifecycle unchanged, so Forge event code reaches the chunk band logic through this one
 * class.
 */
package civil.forge;

import civil.compat.bandsync.ChunkBandLifecycle;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Forge lifecycle hooks forwarding to {@link civil.compat.bandsync.ChunkBandLifecycle}.
 */
public final class ChunkBandForgeLifecycle {

    private ChunkBandForgeLifecycle() {
    }

    public static void onServerTickEnd(MinecraftServer server) {
        ChunkBandLifecycle.onServerTickEnd(server);
    }

    public static void onPlayerJoin(ServerPlayer player) {
        ChunkBandLifecycle.onPlayerJoin(player);
    }

    public static void onPlayerLogout(ServerPlayer player) {
        ChunkBandLifecycle.onPlayerLogout(player);
    }
}
