package civil.compat.bandsync;

import civil.CivilPlatform;
import civil.compat.xaeros.XaerosChunkBandHooks;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Persists and restores client {@link ChunkBandClientCache} snapshots keyed by server/integrated identity.
 * Call from loader client hooks only (no-op on dedicated servers via {@link CivilPlatform#isPhysicalClient()}).
 */
public final class ChunkBandClientSession {
	private static ChunkBandSessionKey currentKey;
	/** Last dimension id merged from disk for {@link #currentKey}. */
	private static String lastMergedDimensionId;
	/** When true, try {@link ChunkBandSessionKey#resolve} each tick. */
	private static boolean pendingSessionBegin;
	/** Last server band cache scope seen by {@link #pollServerBandCacheScope}. */
	private static String lastObservedServerBandCacheScope = "";

	private ChunkBandClientSession() {}

	/**
	 * Writes every dimension to disk for the current session; must run <b>before</b> {@link ChunkBandClientCache#clearAll}.
	 */
	public static void flushSnapshotBeforeSubscriptionIdleClear() {
		if (!CivilPlatform.isPhysicalClient()) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		ChunkBandSessionKey key = currentKey;
		if (key == null) {
			return;
		}

		Map<String, Long2ByteOpenHashMap> snap = ChunkBandClientCache.copyAllDimensionsForPersistence();
		ChunkBandClientSnapshotStore.writeSessionSnapshots(key, snap, mc);
	}

	/**
	 * Merges every persisted dimension file for {@link #currentKey} into the client cache.
	 */
	public static void reloadPersistedAfterChunkBandSubscribed() {
		if (!CivilPlatform.isPhysicalClient()) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		ChunkBandSessionKey key = currentKey;
		if (key == null) {
			return;
		}

		ChunkBandClientSnapshotStore.loadAllPersistedDimensions(key, mc);
	}

	/**
	 * Called from loader client tick (each client tick).
	 */
	public static void tick(Minecraft mc) {
		if (!CivilPlatform.isPhysicalClient()) {
			return;
		}

		// Resolution waits for both a level and a player, and is retried each tick until resolve
		// returns a key.
		if (pendingSessionBegin && mc.level != null && mc.player != null) {
			ChunkBandSessionKey k = ChunkBandSessionKey.resolve(
					mc,
					mc.getConnection(),
					ChunkBandSubscriptionHub.serverBandCacheScope());
			if (k != null) {
				pendingSessionBegin = false;
				// When the key changes, the old session is saved and cleared before the new one
				// starts.
				if (currentKey != null && !currentKey.equals(k)) {
					endSession(mc);
				}
				beginSessionKey(mc, k);
			}
		}

		pollServerBandCacheScope(mc);

		XaerosChunkBandHooks.tickSubscription(mc);

		if (mc.level == null) {
			return;
		}

		if (currentKey == null) {
			return;
		}

		// Disk data is merged once per dimension change. Resetting lastMergedDimensionId to null
		// forces a fresh merge.
		String dim = mc.level.dimension().location().toString();
		if (dim.equals(lastMergedDimensionId)) {
			return;
		}

		lastMergedDimensionId = dim;
		ChunkBandClientSnapshotStore.loadAndMergeDimension(currentKey, dim, mc);
	}

	@SuppressWarnings("NullAway")
	private static void pollServerBandCacheScope(Minecraft mc) {
		// Scope polling only applies to remote servers. It is skipped while an integrated server
		// runs.
		if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
			return;
		}

		String s = ChunkBandSubscriptionHub.serverBandCacheScope();
		// An empty scope means none has been reported yet. It is ignored, and
		// lastObservedServerBandCacheScope stays unchanged.
		if (s.isEmpty()) {
			return;
		}

		if (Objects.equals(s, lastObservedServerBandCacheScope)) {
			return;
		}

		lastObservedServerBandCacheScope = s;
		onServerBandCacheScopeChanged(mc, s);
	}

	@SuppressWarnings("NullAway")
	private static void onServerBandCacheScopeChanged(Minecraft mc, String scope) {
		if (!ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled()) {
			return;
		}

		if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
			return;
		}

		ChunkBandSessionKey k = ChunkBandSessionKey.resolve(mc, mc.getConnection(), scope);
		// An unresolvable key ends the current session and hands retrying to tick.
		if (k == null) {
			endSession(mc);
			pendingSessionBegin = true;
			return;
		}

		// If the scope changed but the key did not, nothing is reloaded.
		if (currentKey != null && currentKey.equals(k)) {
			return;
		}

		if (currentKey != null) {
			endSession(mc);
		}

		beginSessionKey(mc, k);
		pendingSessionBegin = false;
	}

	/**
	 * Call when entering a play session (after connection). Resolves identity, merges snapshot if present.
	 */
	@SuppressWarnings("NullAway")
	public static void onPlayJoined(Minecraft mc, ClientPacketListener listener) {
		if (!CivilPlatform.isPhysicalClient()) {
			return;
		}

		Objects.requireNonNull(mc, "mc");

		// This is cleared first so that tick stops retrying once this call resolves a key.
		pendingSessionBegin = false;

		ChunkBandSessionKey key = ChunkBandSessionKey.resolve(
				mc,
				listener,
				ChunkBandSubscriptionHub.serverBandCacheScope());
		if (key == null) {
			endSession(mc);
			pendingSessionBegin = true;
			return;
		}

		// The same key is not ended. beginSessionKey still re-merges the current dimension.
		if (currentKey != null && !currentKey.equals(key)) {
			endSession(mc);
		}

		beginSessionKey(mc, key);
	}

	/**
	 * Call on disconnect / leave play. Saves current state if a session was active, then clears policies + cache.
	 */
	public static void onPlayDisconnect(Minecraft mc) {
		if (!CivilPlatform.isPhysicalClient()) {
			return;
		}

		pendingSessionBegin = false;
		endSession(mc);
		ChunkBandSubscriptionHub.clearMirroredServerPolicyAfterDisconnect();
		// The scope is recorded after the policy clear, so the next poll reacts only to a scope
		// that differs from it.
		lastObservedServerBandCacheScope = ChunkBandSubscriptionHub.serverBandCacheScope();
	}

	public static void endSession(Minecraft mc) {
		if (!CivilPlatform.isPhysicalClient()) {
			return;
		}

		ChunkBandSessionKey key = currentKey;
		// The write happens before resetForSessionEnd and clearAll so the snapshot still holds
		// this session's bands.
		if (key != null) {
			Map<String, Long2ByteOpenHashMap> snap = ChunkBandClientCache.copyAllDimensionsForPersistence();
			ChunkBandClientSnapshotStore.writeSessionSnapshots(key, snap, mc);
		}

		ChunkBandSubscriptionHub.resetForSessionEnd();
		ChunkBandClientCache.clearAll();
		currentKey = null;
		lastMergedDimensionId = null;
		lastObservedServerBandCacheScope = ChunkBandSubscriptionHub.serverBandCacheScope();
	}

	private static void beginSessionKey(Minecraft mc, ChunkBandSessionKey key) {
		currentKey = key;
		lastMergedDimensionId = null;

		// The current dimension is merged immediately, so tick does not merge it a second time.
		if (mc.level != null) {
			lastMergedDimensionId = mc.level.dimension().location().toString();
			ChunkBandClientSnapshotStore.loadAndMergeDimension(currentKey, lastMergedDimensionId, mc);
		}

		if (!key.integrated()) {
			lastObservedServerBandCacheScope = ChunkBandSubscriptionHub.serverBandCacheScope();
		}
	}
}
