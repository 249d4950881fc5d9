/*
 * Client-side Forge wiring for the mod: it registers event bus listeners for world and GUI
 * rendering, client ticks, login, logout and shutdown, and at client setup it registers the town
 * center screen and the civil detector's model predicate. Static handle methods take payload
 * records and pass their fields to client effect, HUD and chunk band cache classes. The effect
 * classes they feed are then advanced from the render stage listener each frame. The chunk band
 * session is started on login, ticked at the end of each client tick, and ended on logout or game
 * shutdown.
 */
package civil.forge;

import civil.ModItems;
import civil.ModMenuTypes;
import civil.aura.AuraWallRenderer;
import civil.aura.SonarBoundaryPayload;
import civil.aura.SonarChargePayload;
import civil.aura.SonarShockwaveEffect;
import civil.aura.SonarType;
import civil.civilization.ZoneTransitionHud;
import civil.civilization.ZoneTransitionPayload;
import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandClientSession;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandSyncPolicyPayload;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.compat.xaeros.XaerosChunkBandHooks;
import civil.component.ModComponents;
import civil.item.CivilDetectorClientParticles;
import civil.respawn.UndyingAnchorCinematicEffect;
import civil.respawn.UndyingAnchorParticleEffect;
import civil.respawn.UndyingAnchorParticlePayload;
import civil.respawn.UndyingAnchorPreTeleportPayload;
import civil.shrine.FarmShrineParticleEffect;
import civil.shrine.FarmShrineParticlePayload;
import civil.towncenter.TownCenterActivationBurstEffect;
import civil.towncenter.TownCenterActivationBurstPayload;
import civil.towncenter.TownCenterParticleEffect;
import civil.towncenter.TownCenterParticlePayload;
import civil.towncenter.gui.TownCenterClientState;
import civil.towncenter.gui.TownCenterMainScreen;
import civil.towncenter.gui.TownCenterScreenBase;
import civil.towncenter.network.TownCenterGuiSyncPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@OnlyIn(Dist.CLIENT)
public class CivilModClientForge {

    /**
     * Detector particles and Xaeros hooks register themselves; the six bus listeners each filter
     * their own event type or phase inside the handler.
     */
    static void registerClientEvents() {
        CivilDetectorClientParticles.register();
        XaerosChunkBandHooks.register();
        MinecraftForge.EVENT_BUS.addListener(CivilModClientForge::onRenderLevelStage);
        MinecraftForge.EVENT_BUS.addListener(CivilModClientForge::onRenderGuiPost);
        MinecraftForge.EVENT_BUS.addListener(CivilModClientForge::onClientTickEnd);
        MinecraftForge.EVENT_BUS.addListener(CivilModClientForge::onClientPlayerLoggingIn);
        MinecraftForge.EVENT_BUS.addListener(CivilModClientForge::onClientPlayerLoggingOut);
        MinecraftForge.EVENT_BUS.addListener(CivilModClientForge::onGameShuttingDown);
    }

    static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread after parallel mod setup, so screen and
        // item property registration don't run concurrently with other mods' setup.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    ModMenuTypes.getTownCenter(),
                    TownCenterMainScreen::new
            );
            registerModelPredicates();
        });
    }

    private static void registerModelPredicates() {
        // The predicate value is exposed under civil:display_state for the detector's item model.
        // Known states rise from 0.25 to 1.0, and "zone" sits at 0.875. Any other string, such as
        // an unset display, maps to 0.0.
        ItemProperties.register(
                ModItems.getCivilDetector(),
                new ResourceLocation("civil", "display_state"),
                (stack, world, entity, seed) -> {
                    String state = ModComponents.getDisplay(stack);
                    return switch (state) {
                        case "low" -> 0.25f;
                        case "medium" -> 0.50f;
                        case "high" -> 0.75f;
                        case "zone" -> 0.875f;   // between high (0.75) and monster (1.0)
                        case "monster" -> 1.0f;
                        default -> 0.0f;
                    };
                }
        );
    }

    static void handleCharge(SonarChargePayload msg) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Without a local player there is no world to draw in, so the charge is dropped.
        if (player == null) return;

        SonarShockwaveEffect.startCharge(
                msg.centerX(), msg.centerY(), msg.centerZ(),
                msg.regionKindId(), SonarType.fromId(msg.sonarType())
        );
    }

    static void handleBoundary(SonarBoundaryPayload msg) {
        // Boundaries go to the wall renderer before the player check, so wall data is kept even
        // when the shockwave ring can't start.
        AuraWallRenderer.updateBoundaries(msg);

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // The shrine and policy zone maps are built by the same helper: each long key maps to its
        // {minY, maxY} pair taken from the parallel arrays.
        Map<Long, float[]> shrineZoneYMap = buildShrineZoneYMap(
                msg.shrineZone2D(), msg.shrineZoneMinY(), msg.shrineZoneMaxY());
        Map<Long, float[]> policyZoneYMap = buildShrineZoneYMap(
                msg.zoneZone2D(), msg.zoneZoneMinY(), msg.zoneZoneMaxY());
        // High-civilization zone keys only need membership tests, so they become a set with no Y
        // data.
        Set<Long> civHighZone2DSet = buildLongSet(msg.civHighZone2D());

        SonarShockwaveEffect.startRing(shrineZoneYMap, policyZoneYMap, civHighZone2DSet,
                SonarType.fromId(msg.sonarType()));
    }

    static void handlePreTeleport(UndyingAnchorPreTeleportPayload msg) {
        // Unlike the sonar handlers, this starts the cinematic without checking for a local
        // player.
        UndyingAnchorCinematicEffect.startPreTeleport(msg.phase0Ticks(), msg.anchorX(), msg.anchorY(), msg.anchorZ());
    }

    static void handleAnchorParticles(UndyingAnchorParticlePayload msg) {
        UndyingAnchorParticleEffect.updateFromPayload(msg);
    }

    static void handleFarmShrineParticles(FarmShrineParticlePayload msg) {
        FarmShrineParticleEffect.updateFromPayload(msg);
    }

    static void handleTownCenterParticles(TownCenterParticlePayload msg) {
        TownCenterParticleEffect.updateFromPayload(msg);
    }

    static void handleTownCenterBurst(TownCenterActivationBurstPayload msg) {
        TownCenterActivationBurstEffect.start(msg.x(), msg.y(), msg.z());
    }

    static void handleTownCenterGuiSync(TownCenterGuiSyncPayload msg) {
        // Client state is applied first so that onProfileSync on the open screen reads the updated
        // data.
        TownCenterClientState.apply(msg);
        // Only a currently open town center screen is told to refresh; otherwise the state waits
        // until a screen is next opened.
        if (Minecraft.m_91087_().f_91080_ instanceof TownCenterScreenBase screen) {
            screen.onProfileSync();
        }
    }

    static void handleZoneTransition(ZoneTransitionPayload msg) {
        ZoneTransitionHud.onPayload(msg);
    }

    static void handleChunkBandTint(ChunkBandTintPayload msg) {
        ChunkBandClientCache.apply(msg);
    }

    static void handleChunkBandSyncPolicy(ChunkBandSyncPolicyPayload msg) {
        ChunkBandSubscriptionHub.onServerChunkBandSyncPolicy(msg.syncEnabled(), msg.cacheScope());
    }

    private static void onClientPlayerLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // The HUD resets at once, but session setup is queued with mc.execute so that it runs
        // later as a client task rather than inside the login event.
        ZoneTransitionHud.resetForWorldSession();
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> ChunkBandClientSession.onPlayJoined(mc, mc.m_91403_()));
    }

    private static void onClientPlayerLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The session ends before the HUD reset, which mirrors login, where the HUD reset comes
        // first.
        ChunkBandClientSession.onPlayDisconnect(Minecraft.m_91087_());
        ZoneTransitionHud.resetForWorldSession();
    }

    private static void onGameShuttingDown(GameShuttingDownEvent event) {
        // Shutdown also runs the disconnect path, so the chunk band session is closed when the
        // game exits.
        ChunkBandClientSession.onPlayDisconnect(Minecraft.m_91087_());
    }

    private static void onClientTickEnd(TickEvent.ClientTickEvent event) {
        // Client tick events fire in both START and END phases; filtering on END makes the session
        // and HUD advance once per tick.
        if (event.phase == TickEvent.Phase.END) {
            ChunkBandClientSession.tick(Minecraft.m_91087_());
            ZoneTransitionHud.tick();
        }
    }

    private static void onRenderGuiPost(RenderGuiEvent.Post event) {
        float pt = event.getPartialTick();
        // The cinematic overlay draws only while its effect is active, while the zone HUD is drawn
        // on every GUI frame after it.
        if (UndyingAnchorCinematicEffect.isActive()) {
            UndyingAnchorCinematicEffect.renderOverlay(event.getGuiGraphics(), pt);
        }
        ZoneTransitionHud.render(event.getGuiGraphics(), pt);
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        // This event fires for several stages per frame. Acting on AFTER_TRANSLUCENT_BLOCKS alone
        // means these effects tick once per rendered frame, not once per game tick. The walls are
        // drawn last with this stage's pose stack.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            UndyingAnchorCinematicEffect.tickAndApplyShake(null);
            UndyingAnchorParticleEffect.tick();
            FarmShrineParticleEffect.tick();
            TownCenterParticleEffect.tick();
            TownCenterActivationBurstEffect.tick();
            AuraWallRenderer.onRender(event.getPoseStack());
        }
    }

    private static Set<Long> buildLongSet(long[] array) {
        // An empty array yields an immutable empty set, and duplicate values collapse, so [5, 5,
        // 7] becomes {5, 7}.
        if (array.length == 0) return Set.of();
        Set<Long> set = new HashSet<>(array.length);
        for (long v : array) set.add(v);
        return set;
    }

    private static Map<Long, float[]> buildShrineZoneYMap(long[] keys, float[] minY, float[] maxY) {
        // minY and maxY must be at least as long as keys. A repeated key keeps its last pair: keys
        // [10, 10], minY [1, 2] and maxY [3, 4] give 10 → {2, 4}. An empty key array returns an
        // immutable empty map.
        if (keys.length == 0) return Map.of();
        Map<Long, float[]> map = new HashMap<>(keys.length);
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], new float[]{minY[i], maxY[i]});
        }
        return map;
    }
}
