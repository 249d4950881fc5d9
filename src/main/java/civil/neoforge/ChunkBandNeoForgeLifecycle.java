/*
 * Connects the chunk-band sync feature to NeoForge: registerPayloads binds two client-bound
 * payloads to client handlers and one server-bound subscribe payload to a handler that updates the
 * sending player's subscription, while the three hook methods pass tick-end, join and logout
 * straight to ChunkBandLifecycle.
 */
package civil.neoforge;

import civil.compat.bandsync.ChunkBandLifecycle;
import civil.compat.bandsync.ChunkBandSubscribePayload;
import civil.compat.bandsync.ChunkBandSyncPolicyPayload;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.compat.bandsync.ChunkBandTintSync;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge 桥: payload 注册 + Server 钩子转发。
 * <ul>
 *   <li>用 {@link PayloadRegistrar} 注册三包(2 × S2C + 1 × C2S)</li>
 *   <li>{@code onServerTickEnd} → {@link ChunkBandLifecycle#onServerTickEnd}</li>
 *   <li>{@code onPlayerJoin} → {@link ChunkBandLifecycle#onPlayerJoin}</li>
 *   <li>{@code onPlayerLogout} → {@link ChunkBandLifecycle#onPlayerLogout}</li>
 * </ul>
 * 本类不做任何逻辑,只做桥接。
 */
public final class ChunkBandNeoForgeLifecycle {

    /**
     * Private constructor so the class is only used through its static methods.
     */
    private ChunkBandNeoForgeLifecycle() {}

    /**
     * 注册 payload。
     */
    public static void registerPayloads(final PayloadRegistrar registrar) {
        // Tint data flows server to client, decoded by its CODEC and handled on the client.
        registrar.playToClient(
                ChunkBandTintPayload.ID, ChunkBandTintPayload.CODEC,
                NeoForgeClientPayloadHandler::handleChunkBandTint);
        registrar.playToClient(
                ChunkBandSyncPolicyPayload.ID, ChunkBandSyncPolicyPayload.CODEC,
                NeoForgeClientPayloadHandler::handleChunkBandSyncPolicy);
        // The only server-bound packet, through which a client turns its own band updates on or
        // off.
        registrar.playToServer(
                ChunkBandSubscribePayload.ID, ChunkBandSubscribePayload.CODEC,
                (payload, context) -> {
                    // Server-bound payloads are handled on the server, where the sender is a
                    // ServerPlayer, so the cast holds.
                    ServerPlayer player = (ServerPlayer) context.player();
                    ChunkBandTintSync.applySubscribe(player, payload.subscribed());
                });
    }

    /**
     * Each hook forwards its argument unchanged.
     */
    public static void onServerTickEnd(final MinecraftServer server) {
        ChunkBandLifecycle.onServerTickEnd(server);
    }

    public static void onPlayerJoin(final ServerPlayer player) {
        ChunkBandLifecycle.onPlayerJoin(player);
    }

    public static void onPlayerLogout(final ServerPlayer player) {
        ChunkBandLifecycle.onPlayerLogout(player);
    }
}
