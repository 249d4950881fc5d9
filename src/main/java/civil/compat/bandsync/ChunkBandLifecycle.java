/*
 * Forwards the loader's server-side events to ChunkBandTintSync: each end of a server tick, each
 * player logout, and each player join, which sends the sync policy to that player.
 */
package civil.compat.bandsync;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-facing hooks for tick batching and player join / logout sync policy.
 */
public final class ChunkBandLifecycle {
	private ChunkBandLifecycle() {}

	public static void onServerTickEnd(MinecraftServer server) {
		ChunkBandTintSync.onServerTickEnd(server);
	}

	public static void onPlayerLogout(ServerPlayer player) {
		ChunkBandTintSync.onPlayerLogout(player);
	}

	public static void onPlayerJoin(ServerPlayer player) {
		ChunkBandTintSync.sendSyncPolicyToPlayer(player);
	}
}
