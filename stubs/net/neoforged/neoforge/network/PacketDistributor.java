// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Stand-in for NeoForge's PacketDistributor over the loopback of the one client. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Reaches the player only when it is the one client's own player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            PayloadRegistrar.deliver(true, payload, mc.player);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.deliver(false, payload, Minecraft.getInstance().getConnection().getConnection().serverPlayer());
    }
}
