/*
 * Checks Civil's Xaero minimap and world map highlighters against the client band cache filled in
 * each test's setup. It also covers the config gate and the subscription hub that switch them off,
 * the tick hook that acquires and releases subscriptions, and refresh requests when the cache
 * changes. Finally it checks the mixin plugin's choice, which needs both Xaero mods present. One
 * game is built for the class with both Xaero mods listed. Each test joins a fresh world and
 * leaves it afterwards, and the Xaero gate is reopened after each test.
 */
package civil.compat.xaeros.highlight;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import civil.compat.CivilMixinConfigPlugin;
import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandConsumers;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.config.CivilConfig;

import host.IntegratedGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.common.XaeroMinimapSession;
import xaero.map.WorldMapSession;

/** Xaero's highlighters, hooks and tooltips, and the mixin plugin's answers. */
class CivilXaeroChunkBandHighlightersTest {
    @TempDir
    static Path gameDir;
    @TempDir
    Path worldDir;
    static IntegratedGame game;
    /**
     * JUnit makes a new test instance per test, so each test gets fresh highlighters.
     */
    final CivilMinimapChunkBandHighlighter minimap = new CivilMinimapChunkBandHighlighter();
    final CivilWorldMapChunkBandHighlighter worldMap = new CivilWorldMapChunkBandHighlighter();

    @BeforeAll
    static void start() {
        game = new IntegratedGame(gameDir, "xaerominimap", "xaeroworldmap");
    }

    @BeforeEach
    void join() {
        game.joinWorld(worldDir, true);
        // One tick after joining; the subscription test expects both Xaero consumers to be held by
        // then.
        game.tick(1);
        // Chunks (0,0), (1,0), (2,0) and (40,0) get bands 3, 6, 4 and 3; chunk (3,0) has no entry,
        // which the tests use as the missing case.
        apply(entry(0, 0, 3), entry(1, 0, 6), entry(2, 0, 4), entry(40, 0, 3));
    }

    @AfterEach
    void leave() {
        game.leaveWorld();
        // Reopens the gate a test may have closed, so the next test starts with the Xaero
        // highlighters answering.
        CivilConfig.chunkBandClientEnabledXaeros = true;
    }

    private static ChunkBandTintPayload.Entry entry(int cx, int cz, int band) {
        return new ChunkBandTintPayload.Entry(cx, cz, (byte) band);
    }

    private static void apply(ChunkBandTintPayload.Entry... entries) {
        // The dimension string must match Level.OVERWORLD's id, since the highlighters look up the
        // cache by that level.
        ChunkBandClientCache.apply(new ChunkBandTintPayload("minecraft:overworld", List.of(entries)));
    }

    @Test
    void highlightersAnswerFromTheBandCache() {
        assertTrue(minimap.chunkIsHighlit(Level.OVERWORLD, 0, 0));
        // No cache entry for (3, 0), and none in the nether, so neither counts as highlit.
        assertFalse(minimap.chunkIsHighlit(Level.OVERWORLD, 3, 0));
        assertFalse(worldMap.chunkIsHighlit(Level.NETHER, 0, 0));
        int high = 0x33CC3366;
        // Band 3 gives five copies of one colour on the minimap, while band 6 gives a different
        // first colour on the world map.
        assertArrayEquals(new int[]{high, high, high, high, high}, minimap.getColors(Level.OVERWORLD, 0, 0));
        assertEquals(0xFF993366, worldMap.getColors(Level.OVERWORLD, 1, 0)[0]);
        assertNull(worldMap.getColors(Level.OVERWORLD, 3, 0));
        // Region (1, 0) holds only the entry for chunk (40, 0), since the other entries lie in
        // chunks 0 to 2; region (0, 1) holds none.
        assertTrue(minimap.regionHasHighlights(Level.OVERWORLD, 1, 0));
        assertFalse(worldMap.regionHasHighlights(Level.OVERWORLD, 0, 1));

        // Tooltips follow the band: 3 gives the high text, 6 the zone text and 4 the monster text,
        // and a chunk with no band gives null.
        assertEquals(Component.translatable("civil.xaero.tooltip.band.high"), worldMap.getChunkHighlightBluntTooltip(Level.OVERWORLD, 0, 0));
        assertEquals(Component.translatable("civil.xaero.tooltip.band.zone"), worldMap.getChunkHighlightSubtleTooltip(Level.OVERWORLD, 1, 0));
        assertEquals(Component.translatable("civil.xaero.tooltip.band.monster"), worldMap.getChunkHighlightBluntTooltip(Level.OVERWORLD, 2, 0));
        assertNull(worldMap.getChunkHighlightBluntTooltip(Level.OVERWORLD, 3, 0));
    }

    @Test
    void regionHashChangesWhenBandsChange() {
        int before = worldMap.calculateRegionHash(Level.OVERWORLD, 0, 0);
        int otherRegion = worldMap.calculateRegionHash(Level.OVERWORLD, 1, 0);
        apply(entry(5, 5, 4));
        assertNotEquals(before, worldMap.calculateRegionHash(Level.OVERWORLD, 0, 0));
        // The hash for region (1, 0) is expected to change as well after this apply, not only
        // region (0, 0).
        assertNotEquals(otherRegion, worldMap.calculateRegionHash(Level.OVERWORLD, 1, 0));
    }

    @Test
    void highlightersAnswerOnlyWhileTheGateIsOpen() {
        CivilConfig.chunkBandClientEnabledXaeros = false;
        // With the gate closed, every answer falls back to empty: not highlit, null colours, hash
        // 0 and no tooltip.
        assertFalse(minimap.chunkIsHighlit(Level.OVERWORLD, 0, 0));
        assertNull(minimap.getColors(Level.OVERWORLD, 0, 0));
        assertEquals(0, worldMap.calculateRegionHash(Level.OVERWORLD, 0, 0));
        assertNull(worldMap.getChunkHighlightBluntTooltip(Level.OVERWORLD, 0, 0));
        CivilConfig.chunkBandClientEnabledXaeros = true;
        // Releasing only the world map consumer turns off the world map's regions while the
        // minimap still answers, so each highlighter checks its own consumer.
        ChunkBandSubscriptionHub.forceReleaseConsumer(ChunkBandConsumers.XAEROS_WORLDMAP);
        assertFalse(worldMap.regionHasHighlights(Level.OVERWORLD, 0, 0));
        assertTrue(minimap.regionHasHighlights(Level.OVERWORLD, 0, 0));
    }

    @Test
    void tickAcquiresWithALevelAndReleasesWithout() {
        assertTrue(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_MINIMAP));
        assertTrue(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_WORLDMAP));
        // With no client level, one tick must release both consumers.
        game.minecraft.level = null;
        game.tick(1);
        assertFalse(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_MINIMAP));
        assertFalse(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.XAEROS_WORLDMAP));
    }

    @Test
    void cacheChangeAsksBothMapsToRefresh() {
        XaeroMinimapSession minimapSession = new XaeroMinimapSession();
        WorldMapSession worldMapSession = new WorldMapSession();
        apply(entry(9, 9, 3));
        assertEquals(1, minimapSession.getMinimapProcessor().getMinimapWriter().getDimensionHighlightHandler().refreshRequests());
        // Creating both sessions before the apply lets the single cache change show as one minimap
        // refresh and one world map hash clear.
        assertEquals(1, worldMapSession.getMapProcessor().getMapWorld().getCurrentDimension().getHighlightHandler().hashClears());
    }

    @Test
    void highlightersAndMixinsNeedBothXaeroModsPresent() {
        CivilMixinConfigPlugin plugin = new CivilMixinConfigPlugin();
        String minimapMixin = "civil.mixin.xaeros.XaeroMinimapHighlighterRegistryMixin";
        xaero.common.minimap.highlight.HighlighterRegistry minimapRegistry = new xaero.common.minimap.highlight.HighlighterRegistry();
        CivilXaeroChunkBandHighlighters.registerMinimap(minimapRegistry);
        xaero.map.highlight.HighlighterRegistry worldMapRegistry = new xaero.map.highlight.HighlighterRegistry();
        CivilXaeroChunkBandHighlighters.registerWorldMap(worldMapRegistry);
        // With both mods present each registry gets exactly one highlighter.
        assertEquals(1, minimapRegistry.getHighlighters().size());
        assertEquals(1, worldMapRegistry.getHighlighters().size());
        assertTrue(plugin.shouldApplyMixin("xaero.common.minimap.highlight.HighlighterRegistry", minimapMixin));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.client.gui.MapRenderer$MapInstance", "civil.mixin.moonlight.CivilMapMoonlightClientMixin"));

        List<ModInfo> mods = FMLLoader.getLoadingModList().getMods();
        ModInfo worldMapMod = mods.stream().filter(m -> m.getModId().equals("xaeroworldmap")).findFirst().orElseThrow();
        // This changes the shared loading mod list, so the finally block puts the world map back
        // for later tests.
        mods.remove(worldMapMod);
        try {
            assertFalse(plugin.shouldApplyMixin("xaero.common.minimap.highlight.HighlighterRegistry", minimapMixin));
            xaero.common.minimap.highlight.HighlighterRegistry alone = new xaero.common.minimap.highlight.HighlighterRegistry();
            CivilXaeroChunkBandHighlighters.registerMinimap(alone);
            assertTrue(alone.getHighlighters().isEmpty());
        } finally {
            mods.add(worldMapMod);
        }
    }
}
