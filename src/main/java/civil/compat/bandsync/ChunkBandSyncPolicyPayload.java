/*
 * Server-to-client payload that tells the client whether band sync is on and gives the scope
 * string for its band cache. The server sends it at login and on each enable or disable
 * transition. The client hub stores both values, and the scope later feeds the multiplayer session
 * key.
 */
package civil.compat.bandsync;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: mirrors whether band sync is enabled, along with the band cache scope. */
public final class ChunkBandSyncPolicyPayload implements CustomPacketPayload {
    public static final Type<ChunkBandSyncPolicyPayload> ID = new Type<>(
        ResourceLocation.fromNamespaceAndPath("civil", "chunk_band_sync_policy")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChunkBandSyncPolicyPayload> CODEC =
        StreamCodec.ofMember(ChunkBandSyncPolicyPayload::encode, ChunkBandSyncPolicyPayload::decode);

    /**
     * Length cap passed to both writeUtf and readUtf, so a longer scope fails to encode or decode
     * rather than being cut. The hub also truncates the received scope to this many characters.
     * Scopes built by bandCacheScopeForServerWorld are 16 characters long.
     */
    static final int MAX_CACHE_SCOPE_UTF = 128;

    private final boolean syncEnabled;
    private final String cacheScope;

    public ChunkBandSyncPolicyPayload(boolean syncEnabled, String cacheScope) {
        this.syncEnabled = syncEnabled;
        // Null becomes "" so encode always has a string to write and cacheScope() never returns
        // null.
        this.cacheScope = cacheScope == null ? "" : cacheScope;
    }

    public boolean syncEnabled() {
        return syncEnabled;
    }

    /** Scope identifying the server world for the client band cache; never {@code null}. */
    public String cacheScope() {
        return cacheScope;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static void encode(ChunkBandSyncPolicyPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(payload.syncEnabled);
        // Field order, boolean then string, must match decode.
        buf.writeUtf(payload.cacheScope, MAX_CACHE_SCOPE_UTF);
    }

    private static ChunkBandSyncPolicyPayload decode(RegistryFriendlyByteBuf buf) {
        boolean en = buf.readBoolean();
        String scope = buf.readUtf(MAX_CACHE_SCOPE_UTF);
        return new ChunkBandSyncPolicyPayload(en, scope);
    }
}
