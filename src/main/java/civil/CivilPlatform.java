/*
 * Gives the shared code the few loader services it needs: whether a mod is loaded, whether this is
 * the physical client, and sending a custom payload to one player or to the server. Each one is a
 * single call into NeoForge.
 */
package civil;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Loader services that the shared code needs, answered by NeoForge.
 */
public final class CivilPlatform {
    private CivilPlatform() {}

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    /**
     * True on the physical client even while it hosts an integrated server, because this reads the
     * distribution and not the logical side.
     */
    public static boolean isPhysicalClient() {
        return FMLEnvironment.dist.isClient();
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
