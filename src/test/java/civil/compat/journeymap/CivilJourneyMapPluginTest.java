/*
 * Tests CivilJourneyMapPlugin against a ClientAPI whose shown() lists the polygons on display.
 * Each test joins a fresh world and seeds the client cache directly: overworld band 3 at (0,0),
 * band 4 at (1,-1), and Nether band 6 at (5,5). It then publishes JourneyMap mapping events and
 * checks the subscription and the polygons. AfterEach stops mapping before leaving and restores
 * the toggle.
 */
package civil.compat.journeymap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandConsumers;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.config.CivilConfig;

import host.IntegratedGame;

import java.nio.file.Path;
import java.util.List;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.client.ClientAPI;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chunk band polygons, as JourneyMap drives the plugin. */
class CivilJourneyMapPluginTest {
    @TempDir
    static Path gameDir;
    @TempDir
    Path worldDir;
    static IntegratedGame game;
    /**
     * Shared by all tests; start initialises the plugin with it once for the whole class.
     */
    static final ClientAPI api = new ClientAPI();

    @BeforeAll
    static void start() {
        game = new IntegratedGame(gameDir);
        new CivilJourneyMapPlugin().initialize(api);
    }

    @BeforeEach
    void join() {
        game.joinWorld(worldDir, true);
        game.tick(1);
        apply("minecraft:overworld", entry(0, 0, 3), entry(1, -1, 4));
        apply("minecraft:the_nether", entry(5, 5, 6));
    }

    @AfterEach
    void leave() {
        publish(MappingEvent.Stage.MAPPING_STOPPED);
        game.leaveWorld();
        CivilConfig.chunkBandClientEnabledJourneyMap = true;
    }

    private static ChunkBandTintPayload.Entry entry(int cx, int cz, int band) {
        return new ChunkBandTintPayload.Entry(cx, cz, (byte) band);
    }

    private static void apply(String dimension, ChunkBandTintPayload.Entry... entries) {
        ChunkBandClientCache.apply(new ChunkBandTintPayload(dimension, List.of(entries)));
    }

    private static void publish(MappingEvent.Stage stage) {
        ClientEventRegistry.MAPPING_EVENT.publish(new MappingEvent(stage));
    }

    private static PolygonOverlay polygonAt(int cx, int cz) {
        // A polygon is found by its first outer point, the chunk's corner at y 63. For example,
        // chunk (1,-1) gives (16, 63, -16).
        BlockPos corner = new BlockPos(cx * 16, 63, cz * 16);
        return api.shown().stream().filter(p -> p.getOuterArea().getPoints().get(0).equals(corner)).findFirst().orElseThrow();
    }

    @Test
    void mappingStartShowsOnePolygonPerCachedOverlayBandOfTheDimension() {
        publish(MappingEvent.Stage.MAPPING_STARTED);
        assertTrue(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP));
        // Only the overworld's two entries are drawn, not the Nether's.
        assertEquals(2, api.shown().size());
        PolygonOverlay high = polygonAt(0, 0);
        assertEquals("civil", high.getModId());
        assertEquals(Level.OVERWORLD, high.getDimension());
        // Fill colour is the ARGB setting without alpha, and opacity is alpha over 255: for
        // 0x6633CC33 that is 0x33CC33 and 0x66/255 = 0.4.
        assertEquals(CivilConfig.chunkBandColorHigh & 0xFFFFFF, high.getShapeProperties().getFillColor());
        assertEquals((CivilConfig.chunkBandColorHigh >>> 24) / 255f, high.getShapeProperties().getFillOpacity(), 1e-6);
        // Corners come in order (x,z), (x+16,z), (x+16,z+16), (x,z+16), all at y 63.
        assertEquals(List.of(new BlockPos(0, 63, 0), new BlockPos(16, 63, 0), new BlockPos(16, 63, 16), new BlockPos(0, 63, 16)),
                high.getOuterArea().getPoints());
        assertEquals(CivilConfig.chunkBandColorMonster & 0xFFFFFF, polygonAt(1, -1).getShapeProperties().getFillColor());
    }

    @Test
    void tintPayloadsReplaceAddAndRemovePolygons() {
        publish(MappingEvent.Stage.MAPPING_STARTED);
        // Band 6 recolours (0,0), (2,2) adds a polygon and band 0 removes (1,-1), so the count
        // stays at two.
        apply("minecraft:overworld", entry(0, 0, 6), entry(2, 2, 4), entry(1, -1, 0));
        assertEquals(2, api.shown().size());
        assertEquals(CivilConfig.chunkBandColorZone & 0xFFFFFF, polygonAt(0, 0).getShapeProperties().getFillColor());
        assertEquals(CivilConfig.chunkBandColorMonster & 0xFFFFFF, polygonAt(2, 2).getShapeProperties().getFillColor());
        // Nether entries leave the overworld polygons as they were.
        apply("minecraft:the_nether", entry(0, 0, 0), entry(7, 7, 3));
        assertEquals(2, api.shown().size());
    }

    @Test
    void mappingStopReleasesTheConsumerAndClearsEveryPolygon() {
        publish(MappingEvent.Stage.MAPPING_STARTED);
        publish(MappingEvent.Stage.MAPPING_STOPPED);
        assertFalse(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP));
        assertTrue(api.shown().isEmpty());
    }

    @Test
    void withTheToggleOffMappingStartShowsNothing() {
        // With the JourneyMap toggle off, mapping start neither subscribes nor draws.
        CivilConfig.chunkBandClientEnabledJourneyMap = false;
        publish(MappingEvent.Stage.MAPPING_STARTED);
        assertFalse(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP));
        assertTrue(api.shown().isEmpty());
    }
}
