/*
 * Keeps Civil's chunk-band subscriptions for the two Xaero map consumers in step with client
 * state, and asks Xaero to redraw when band data changes. register records whether each Xaero mod
 * is loaded and adds a listener to ChunkBandClientCache. On each cache change, the listener asks
 * the current minimap and world map sessions to refresh their highlights. tickSubscription
 * acquires or releases the two consumer ids on ChunkBandSubscriptionHub as the config, the loaded
 * mods and the presence of a level change. The two should-draw methods read the same stored flags
 * and hub state, so highlighters stay off until register has run and a subscription is held.
 */
package civil.compat.xaeros;

import civil.CivilPlatform;
import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandConsumers;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.config.CivilConfig;

import net.minecraft.client.Minecraft;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.write.MinimapWriter;

/**
 * Holds chunk-band subscription consumers for Xaero's minimap and world map only when both
 * {@code xaerominimap} and {@code xaeroworldmap} are loaded, and refreshes their highlights
 * when the client band cache changes.
 */
public final class XaerosChunkBandHooks {
    /**
     * A single stored method reference, so register always passes the same Runnable instance to
     * the cache's listener list.
     */
    private static final Runnable CACHE_LISTENER = XaerosChunkBandHooks::onChunkBandCacheChanged;

    /**
     * Set once in register. Both stay false off a physical client or before register runs, which
     * keeps the should-draw gates closed.
     */
    private static boolean minimapModLoaded;
    private static boolean worldMapModLoaded;

    private XaerosChunkBandHooks() {}

    /**
     * Does nothing outside a physical client, so no listener is added there. Mod presence is read
     * once here and never rechecked.
     */
    public static void register() {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        minimapModLoaded = CivilPlatform.isModLoaded("xaerominimap");
        worldMapModLoaded = CivilPlatform.isModLoaded("xaeroworldmap");
        ChunkBandClientCache.addChangeListener(CACHE_LISTENER);
    }

    /**
     * Runs both refreshes on every cache change, whichever Xaero mods are present. Each refresh
     * swallows its own failure, so one missing mod does not stop the other.
     */
    private static void onChunkBandCacheChanged() {
        refreshMinimapHighlights();
        refreshWorldMapHighlights();
    }

    private static void refreshMinimapHighlights() {
        // Catching Throwable also covers linkage errors raised when a Xaero class is absent, so a
        // failure never propagates out of the cache listener.
        try {
            XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
            if (session == null) return;
            MinimapWriter writer = session.getMinimapProcessor().getMinimapWriter();
            if (writer == null) return;
            DimensionHighlighterHandler handler = writer.getDimensionHighlightHandler();
            if (handler != null) handler.requestRefresh();
        } catch (Throwable ignored) {
            // Refresh is best-effort; Xaero internals may be unavailable.
        }
    }

    /**
     * Clears the current dimension's cached highlight hashes instead of requesting a refresh. A
     * null at any step of the session, map world and dimension chain simply ends the attempt.
     */
    private static void refreshWorldMapHighlights() {
        try {
            var wmSession = xaero.map.WorldMapSession.getCurrentSession();
            if (wmSession == null) return;
            var mapWorld = wmSession.getMapProcessor().getMapWorld();
            if (mapWorld == null) return;
            var dim = mapWorld.getCurrentDimension();
            if (dim == null) return;
            var handler = dim.getHighlightHandler();
            if (handler != null) handler.clearCachedHashes();
        } catch (Throwable ignored) {
            // Refresh is best-effort; Xaero internals may be unavailable.
        }
    }

    /**
     * Reconciles hub holds with the wanted state. It acquires or releases only when wanted and
     * held differ, so repeated calls with unchanged state leave the hub alone.
     */
    public static void tickSubscription(Minecraft mc) {
        if (!CivilPlatform.isPhysicalClient()) {
            return;
        }
        boolean minimapMod = minimapModLoaded;
        boolean worldMapMod = worldMapModLoaded;
        if (!minimapMod && !worldMapMod) {
            releaseXaeroChunkBandConsumerIfHeld(ChunkBandConsumers.XAEROS_MINIMAP);
            releaseXaeroChunkBandConsumerIfHeld(ChunkBandConsumers.XAEROS_WORLDMAP);
            return;
        }
        // With no level loaded, both holds are dropped, so no band data stays subscribed outside a
        // world.
        if (mc.level == null) {
            releaseXaeroChunkBandConsumerIfHeld(ChunkBandConsumers.XAEROS_MINIMAP);
            releaseXaeroChunkBandConsumerIfHeld(ChunkBandConsumers.XAEROS_WORLDMAP);
            return;
        }

        // Each consumer is wanted only when the Xaeros config switch is on and both mods are
        // loaded. If either is false, an existing hold is released below.
        boolean wantMm = CivilConfig.chunkBandClientEnabledXaeros
                && minimapMod
                && worldMapMod;
        boolean heldMm = ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_MINIMAP);
        if (wantMm && !heldMm) {
            ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.XAEROS_MINIMAP);
        } else if (!wantMm && heldMm) {
            ChunkBandSubscriptionHub.release(ChunkBandConsumers.XAEROS_MINIMAP);
        }

        boolean wantWm = CivilConfig.chunkBandClientEnabledXaeros
                && minimapMod
                && worldMapMod;
        boolean heldWm = ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_WORLDMAP);
        if (wantWm && !heldWm) {
            ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.XAEROS_WORLDMAP);
        } else if (!wantWm && heldWm) {
            ChunkBandSubscriptionHub.release(ChunkBandConsumers.XAEROS_WORLDMAP);
        }
    }

    /**
     * Checks first so release is called only for an id the hub reports as held.
     */
    private static void releaseXaeroChunkBandConsumerIfHeld(String consumerId) {
        if (ChunkBandSubscriptionHub.isHeld(consumerId)) {
            ChunkBandSubscriptionHub.release(consumerId);
        }
    }

    /**
     * Returns true only when all four conditions hold: physical client, config enabled, minimap
     * consumer held, and both mods recorded as loaded by register.
     */
    public static boolean shouldDrawXaerosMinimapChunkBandOverlay() {
        if (!CivilPlatform.isPhysicalClient()) {
            return false;
        }
        if (!CivilConfig.chunkBandClientEnabledXaeros) {
            return false;
        }
        if (!ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_MINIMAP)) {
            return false;
        }
        return minimapModLoaded && worldMapModLoaded;
    }

    public static boolean shouldDrawXaerosWorldMapChunkBandOverlay() {
        if (!CivilPlatform.isPhysicalClient()) {
            return false;
        }
        if (!CivilConfig.chunkBandClientEnabledXaeros) {
            return false;
        }
        if (!ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_WORLDMAP)) {
            return false;
        }
        return minimapModLoaded && worldMapModLoaded;
    }
}
