package civil.compat.bandsync;

import civil.CivilPlatform;
import civil.config.CivilConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Client-side reference counting of chunk band consumers; only subscribe/unsubscribe transitions are sent to the server.
 */
public final class ChunkBandSubscriptionHub {
    /**
     * Per-consumer reference counts; a key is present only while its count is positive, since
     * release removes it at 1.
     */
    private static final Map<String, Integer> REFS = new HashMap<>();
    /**
     * The last state sent to the server; a packet goes out only when this differs from whether
     * REFS is non-empty.
     */
    private static boolean subscribed;
    /** Mirrored from {@link ChunkBandSyncPolicyPayload} after join. */
    private static volatile boolean serverChunkBandSyncEnabled = true;
    private static volatile String serverBandCacheScope = "";
    /** Whether a JourneyMap mapping session is active; used to re-acquire on config reload. */
    private static volatile boolean journeyMapMappingSessionActive;

    private ChunkBandSubscriptionHub() {}

    public static void setJourneyMapMappingSessionActive(boolean active) {
        journeyMapMappingSessionActive = active;
    }

    /** Session override mirrored from {@link ChunkBandSyncPolicyPayload}. */
    private static boolean isServerChunkBandSyncEnabled() {
        return serverChunkBandSyncEnabled;
    }

    public static boolean isServerBandSyncPolicyEnabled() {
        return serverChunkBandSyncEnabled;
    }

    public static String serverBandCacheScope() {
        return serverBandCacheScope;
    }

    private static void setServerChunkBandSyncEnabled(boolean enabled) {
        serverChunkBandSyncEnabled = enabled;
    }

    private static String normalizeBandCacheScope(String raw) {
        if (raw == null) {
            return "";
        }
        String s = raw.strip();
        // Scopes are capped at 128 characters, the same limit ChunkBandSyncPolicyPayload uses on
        // the wire.
        if (s.length() > ChunkBandSyncPolicyPayload.MAX_CACHE_SCOPE_UTF) {
            return s.substring(0, ChunkBandSyncPolicyPayload.MAX_CACHE_SCOPE_UTF);
        }
        return s;
    }

    /** Called when the server mirrors {@code chunkBandSyncEnabled} over the network. */
    public static void onServerChunkBandSyncPolicy(boolean serverSyncEnabled, String rawCacheScope) {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        serverBandCacheScope = normalizeBandCacheScope(rawCacheScope);
        setServerChunkBandSyncEnabled(serverSyncEnabled);
        if (!serverSyncEnabled) {
            // When the server turns sync off, all consumer counts are dropped; an unsubscribe is
            // sent only if a subscribe was sent before.
            REFS.clear();
            if (subscribed) {
                subscribed = false;
                CivilPlatform.sendToServer(new ChunkBandSubscribePayload(false));
            }
            // The snapshot is flushed before the memory caches are cleared, the same order as
            // onLastSubscriptionReleased.
            ChunkBandClientSession.flushSnapshotBeforeSubscriptionIdleClear();
            ChunkBandClientCache.clearAll();
        } else {
            // With REFS empty after a disable this sends nothing; consumers must acquire again to
            // resubscribe.
            recomputeSubscription();
        }
    }

    /**
     * After a config reload, run {@link #forceReleaseConsumer} for gates that turned off
     * and re-{@link #acquire} for consumers that are enabled.
     */
    public static void onCivilConfigReloaded() {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        boolean anyForceReleased = false;
        // Gates whose client setting is off lose their counts regardless of how many acquires they
        // made.
        for (ChunkBandClientConsumerGates.Gate gate : ChunkBandClientConsumerGates.GATED) {
            if (gate.civilClientEnabled().getAsBoolean()) {
                continue;
            }
            if (forceReleaseConsumer(gate.consumerId())) {
                anyForceReleased = true;
            }
        }
        if (anyForceReleased) {
            // Overlay listeners are notified once after all releases, not once per gate.
            ChunkBandClientCache.notifyOverlayListeners();
        }

        if (CivilConfig.chunkBandClientEnabledJourneyMap && journeyMapMappingSessionActive) {
            // The isHeld check keeps repeated reloads from stacking extra references for the same
            // consumer.
            if (!isHeld(ChunkBandConsumers.JOURNEY_MAP)) {
                acquire(ChunkBandConsumers.JOURNEY_MAP);
                ChunkBandClientCache.notifyOverlayListeners();
            }
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && CivilConfig.chunkBandClientEnabledXaeros) {
            if (CivilPlatform.isModLoaded("xaerominimap") && CivilPlatform.isModLoaded("xaeroworldmap")) {
                if (!isHeld(ChunkBandConsumers.XAEROS_MINIMAP)) {
                    acquire(ChunkBandConsumers.XAEROS_MINIMAP);
                    ChunkBandClientCache.notifyOverlayListeners();
                }
            }
            if (CivilPlatform.isModLoaded("xaerominimap") && CivilPlatform.isModLoaded("xaeroworldmap")) {
                if (!isHeld(ChunkBandConsumers.XAEROS_WORLDMAP)) {
                    acquire(ChunkBandConsumers.XAEROS_WORLDMAP);
                    ChunkBandClientCache.notifyOverlayListeners();
                }
            }
        }
    }

    public static boolean isHeld(String consumerId) {
        return REFS.getOrDefault(consumerId, 0) > 0;
    }

    /** Some consumer is waiting on {@link ChunkBandClientCache} bands from the server. */
    public static void acquire(String consumerId) {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        // While the server policy is off, acquires are dropped, not counted or queued.
        if (!isServerChunkBandSyncEnabled()) {
            return;
        }
        if (ChunkBandClientConsumerGates.isBlockedFromAcquire(consumerId)) {
            return;
        }
        // Only the 0 → 1 transition can change the subscription, so deeper acquires skip the
        // recompute.
        int n = REFS.merge(consumerId, 1, Integer::sum);
        if (n == 1) {
            recomputeSubscription();
        }
    }

    public static void release(String consumerId) {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        Integer cur = REFS.get(consumerId);
        // A release without a matching acquire is ignored, so counts never go negative.
        if (cur == null || cur <= 0) {
            return;
        }
        if (cur == 1) {
            REFS.remove(consumerId);
        } else {
            REFS.put(consumerId, cur - 1);
        }
        recomputeSubscription();
    }

    /**
     * Forces a consumer subscription to release regardless of current reference count.
     *
     * Use when a consumer's compat integration is disabled but may have previously acquired
     * (refcount > 0). Without this, {@link #recomputeSubscription()} would keep the subscription
     * alive because the stale refcount is still positive.
     *
     * @return true if the consumer was actually held (subscription was re-evaluated)
     */
    public static boolean forceReleaseConsumer(String consumerId) {
        if (!CivilPlatform.isPhysicalClient()) {
            return false;
        }
        if (REFS.remove(consumerId) == null) {
            return false;
        }
        recomputeSubscription();
        return true;
    }

    /** Refcount dropped to zero: flush the persisted snapshot, then clear memory caches. */
    public static void onLastSubscriptionReleased() {
        ChunkBandClientSession.flushSnapshotBeforeSubscriptionIdleClear();
        ChunkBandClientCache.clearAll();
    }

    private static void recomputeSubscription() {
        boolean want = !REFS.isEmpty();
        if (want == subscribed) {
            return;
        }
        // Persisted bands are reloaded only on the false → true edge; the true → false edge
        // flushes and clears instead.
        boolean wasSubscribed = subscribed;
        subscribed = want;
        // The server is told before local caches are cleared or reloaded.
        CivilPlatform.sendToServer(new ChunkBandSubscribePayload(want));
        if (!want) {
            onLastSubscriptionReleased();
        } else if (!wasSubscribed) {
            ChunkBandClientSession.reloadPersistedAfterChunkBandSubscribed();
        }
    }

    /** Clears subscription state at client session end. */
    public static void resetForSessionEnd() {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        journeyMapMappingSessionActive = false;
        REFS.clear();
        // Nothing is sent to the server here; the server drops its own per-player state on logout.
        subscribed = false;
    }

    /** After full client session end, re-enable optimistic acquire/sync until the next login policy sync. */
    public static void clearMirroredServerPolicyAfterDisconnect() {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        // Defaulting to true lets consumers acquire before the first policy packet arrives; that
        // packet then overrides it.
        setServerChunkBandSyncEnabled(true);
        serverBandCacheScope = "";
    }
}
