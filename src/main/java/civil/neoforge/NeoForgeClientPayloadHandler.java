/*
 * Receives the two band payloads on the client and passes each straight on. Tint entries go to
 * ChunkBandClientCache, and the sync policy with its cache scope goes to ChunkBandSubscriptionHub.
 */
package civil.neoforge;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandSyncPolicyPayload;
import civil.compat.bandsync.ChunkBandTintPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client handlers of the server → client band payloads.
 */
public final class NeoForgeClientPayloadHandler {
    private NeoForgeClientPayloadHandler() {}

    /**
     * The context is unused; the payload goes to the cache as it arrives.
     */
    public static void handleChunkBandTint(final ChunkBandTintPayload payload, final IPayloadContext context) {
        ChunkBandClientCache.apply(payload);
    }

    public static void handleChunkBandSyncPolicy(final ChunkBandSyncPolicyPayload payload, final IPayloadContext context) {
        ChunkBandSubscriptionHub.onServerChunkBandSyncPolicy(payload.syncEnabled(), payload.cacheScope());
    }
}
