/*
 * Connects chunk band tint syncing to Fabric networking by registering its payload codecs, handing
 * client subscribe packets to the sync code, and tying band setup and teardown to player join and
 * disconnect. Payload types are registered separately from the handlers that use them.
 */
package civil.fabric;

import civil.compat.bandsync.ChunkBandLifecycle;
import civil.compat.bandsync.ChunkBandSubscribePayload;
import civil.compat.bandsync.ChunkBandSyncPolicyPayload;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.compat.bandsync.ChunkBandTintSync;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class ChunkBandFabricLifecycle {
	private ChunkBandFabricLifecycle() {
	}

	/**
	 * Tint and sync-policy payloads go from server to client, and the subscribe payload goes from
	 * client to server; the receiver in wireNetworking decodes with that subscribe codec.
	 */
	public static void registerPayloadTypes() {
		PayloadTypeRegistry.playS2C().register(ChunkBandTintPayload.ID, ChunkBandTintPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ChunkBandSyncPolicyPayload.ID, ChunkBandSyncPolicyPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(ChunkBandSubscribePayload.ID, ChunkBandSubscribePayload.CODEC);
	}

	public static void wireNetworking() {
		// The subscription change is applied on the server thread.
		ServerPlayNetworking.registerGlobalReceiver(
				ChunkBandSubscribePayload.ID,
				(payload, ctx) -> ctx.server().execute(() -> ChunkBandTintSync.applySubscribe(ctx.player(), payload.subscribed())));
	}

	/**
	 * On join, the caller's hook runs before the band join; on disconnect the order is reversed,
	 * so band state is set up after, and dropped before, the caller's own per-player handling.
	 */
	public static void wireConnectionEvents(Consumer<class_3222> onJoin, Consumer<class_3222> onCivilLogout) {
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			onJoin.accept(handler.field_14140);
			ChunkBandLifecycle.onPlayerJoin(handler.field_14140);
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			ChunkBandLifecycle.onPlayerLogout(handler.field_14140);
			onCivilLogout.accept(handler.field_14140);
		});
	}
}
