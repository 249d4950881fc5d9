/*
 * Wires Civil into NeoForge when the mod is constructed. It registers the common config with its
 * load and reload handlers, payload registration, and game-bus listeners that forward server
 * ticks, logins and logouts to ChunkBandNeoForgeLifecycle. Moonlight support is bootstrapped only
 * when that mod is loaded, and client listeners are added only on the physical client.
 */
package civil.neoforge;

import civil.CivilPlatform;
import civil.compat.moonlight.MoonlightMapCompatBootstrap;
import civil.config.CivilConfig;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * NeoForge entry point: registers the config and the band payloads, and forwards server ticks,
 * logins and logouts to {@link ChunkBandNeoForgeLifecycle}.
 */
@Mod("civil")
public final class CivilModNeoForge {
    public CivilModNeoForge(IEventBus modBus, ModContainer container) {
        // COMMON type, so one config file serves both the client and the server.
        container.registerConfig(ModConfig.Type.COMMON, CivilConfig.SPEC);
        modBus.addListener(CivilConfig::onLoad);
        modBus.addListener(CivilConfig::onReload);
        modBus.addListener(this::onRegisterPayloads);
        // Config and payload registration go on the mod bus; gameplay events go on NeoForge's game
        // bus.
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedOut);
        if (CivilPlatform.isModLoaded("moonlight")) {
            MoonlightMapCompatBootstrap.bootstrap();
        }
        // Client-only listeners are registered only on the physical client.
        if (CivilPlatform.isPhysicalClient()) {
            CivilModClientNeoForge.registerClientEvents();
        }
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is created with version "1", and the lifecycle class registers the band
        // payload types on it.
        ChunkBandNeoForgeLifecycle.registerPayloads(event.registrar("1"));
    }

    /**
     * Post fires after the server tick has run, so the lifecycle sees that tick's finished state.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        ChunkBandNeoForgeLifecycle.onServerTickEnd(event.getServer());
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern check lets only a ServerPlayer reach the lifecycle; any other player entity
        // is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            ChunkBandNeoForgeLifecycle.onPlayerJoin(player);
        }
    }

    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ChunkBandNeoForgeLifecycle.onPlayerLogout(player);
        }
    }
}
