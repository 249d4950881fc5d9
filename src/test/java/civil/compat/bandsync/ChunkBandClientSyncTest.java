/*
 * Runs the client side of band sync in the game started by IntegratedGameTestBase. A test joins a
 * world, loads chunk (0,0) so that it scores band 3, and checks what ChunkBandClientCache and
 * ChunkBandSubscriptionHub hold afterwards. The tests cover the server turning sync off, consumer
 * counting and the client toggle, which bands the cache keeps, and the saved cache for integrated
 * and remote play. Each test gets a fresh world directory, and leave restores the two config
 * fields the tests change.
 */
package civil.compat.bandsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import civil.config.CivilConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client side of band sync, through the NeoForge start and the loopback. */
class ChunkBandClientSyncTest extends IntegratedGameTestBase {
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";
    private static final String JOURNEY_MAP = ChunkBandConsumers.JOURNEY_MAP;

    @AfterEach
    void leave() {
        // Guarded because a test may have left the world already.
        if (game.minecraft.player != null) {
            game.leaveWorld();
        }
        CivilConfig.chunkBandSyncEnabled = true;
        CivilConfig.chunkBandClientEnabledJourneyMap = true;
    }

    /**
     * With the interval at its default of 20, one tick after joining plus 19 after acquiring
     * brings the first wave, so the cache then holds band 3 for (0,0).
     */
    private void joinWithBandThree(boolean integrated) {
        game.joinWorld(worldDir, integrated);
        game.loadChunk(Level.OVERWORLD, 0, 0, 5);
        game.tick(1);
        ChunkBandSubscriptionHub.acquire(JOURNEY_MAP);
        game.tick(19);
        assertEquals(3, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
    }

    private Path integratedCacheFile(String dimension) {
        // Integrated worlds save the cache in the world's data folder, one file per dimension with
        // ':' replaced by '_': minecraft:overworld gives chunk_band_dim_minecraft_overworld.nbt.
        return worldDir.resolve("data/civil/chunk_band_cache/chunk_band_dim_" + dimension.replace(':', '_') + ".nbt");
    }

    @Test
    void serverDisableDropsConsumersUnsubscribesSavesAndClears() {
        joinWithBandThree(true);
        // Only the field changes; the next server tick has to notice it and send the new policy.
        CivilConfig.chunkBandSyncEnabled = false;
        game.tick(1);
        assertFalse(ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled());
        assertFalse(ChunkBandSubscriptionHub.isHeld(JOURNEY_MAP));
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
        // The in-memory cache is cleared, but the saved file remains on disk.
        assertTrue(Files.isRegularFile(integratedCacheFile(OVERWORLD)));
        // While the policy is off, an acquire is dropped.
        ChunkBandSubscriptionHub.acquire(JOURNEY_MAP);
        assertFalse(ChunkBandSubscriptionHub.isHeld(JOURNEY_MAP));
    }

    @Test
    void consumersAreCountedAndGatedByTheClientConfig() {
        joinWithBandThree(true);
        // A second acquire raises the JourneyMap count to two, so one release still leaves a
        // holder and waves continue.
        ChunkBandSubscriptionHub.acquire(JOURNEY_MAP);
        ChunkBandSubscriptionHub.release(JOURNEY_MAP);
        int before = packets.size();
        game.tick(20);
        assertEquals(before + 1, packets.size());
        assertEquals(3, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
        // Releasing the last holder unsubscribes and clears the cache at once, before any tick.
        ChunkBandSubscriptionHub.release(JOURNEY_MAP);
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
        game.tick(20);
        assertEquals(before + 1, packets.size());
        // An extra release does not go negative: one acquire subscribes again.
        ChunkBandSubscriptionHub.release(JOURNEY_MAP);
        CivilConfig.chunkBandClientEnabledJourneyMap = false;
        // With the client toggle off, acquire is not counted at all.
        ChunkBandSubscriptionHub.acquire(JOURNEY_MAP);
        assertFalse(ChunkBandSubscriptionHub.isHeld(JOURNEY_MAP));
        CivilConfig.chunkBandClientEnabledJourneyMap = true;
        ChunkBandSubscriptionHub.acquire(JOURNEY_MAP);
        game.tick(20);
        assertEquals(before + 2, packets.size());
    }

    @Test
    void tintPayloadsKeepOverlayBandsAndRemoveOthers() {
        joinWithBandThree(true);
        // Chunk (1,0) scores below band 3, and only bands 3, 4 and 6 are stored, so it stays
        // missing.
        game.loadChunk(Level.OVERWORLD, 1, 0, 2);
        game.tick(20);
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(OVERWORLD, 1, 0));
        // With no block entities, (0,0) drops to band 0 on the next wave, which removes it and
        // leaves the dimension with no map at all.
        game.levels.get(Level.OVERWORLD).getChunkSource().getChunkNow(0, 0).getBlockEntities().clear();
        game.tick(20);
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
        assertNull(ChunkBandClientCache.getRawDimensionMap(OVERWORLD));
        // Applied straight to the cache, without the server: bands 4 and 6 are kept and band 5 is
        // dropped.
        ChunkBandClientCache.apply(new ChunkBandTintPayload(NETHER, List.of(
                new ChunkBandTintPayload.Entry(2, 3, (byte) 4), new ChunkBandTintPayload.Entry(2, 4, (byte) 6),
                new ChunkBandTintPayload.Entry(2, 5, (byte) 5))));
        assertEquals(4, ChunkBandClientCache.getBand(NETHER, 2, 3));
        assertEquals(6, ChunkBandClientCache.getBand(NETHER, 2, 4));
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(NETHER, 2, 5));
    }

    @Test
    void singlePlayerCacheIsSavedAndMergedOnJoinDimensionChangeAndSubscribe() {
        joinWithBandThree(true);
        // After a wave in the Nether, leaving saves one file for each dimension.
        game.loadChunk(Level.NETHER, 0, 0, 4);
        game.moveTo(Level.NETHER, 8, 8);
        game.tick(20);
        assertEquals(3, ChunkBandClientCache.getBand(NETHER, 0, 0));
        game.leaveWorld();
        assertTrue(Files.isRegularFile(integratedCacheFile(OVERWORLD)));
        assertTrue(Files.isRegularFile(integratedCacheFile(NETHER)));

        // On rejoin only the current dimension's file is merged; the Nether's file comes in on the
        // change of dimension.
        game.joinWorld(worldDir, true);
        game.tick(1);
        assertEquals(3, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(NETHER, 0, 0));
        game.moveTo(Level.NETHER, 8, 8);
        game.tick(1);
        assertEquals(3, ChunkBandClientCache.getBand(NETHER, 0, 0));
        game.leaveWorld();

        game.joinWorld(worldDir, true);
        game.tick(1);
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(NETHER, 0, 0));
        // Subscribing merges the saved Nether data immediately, before any tick.
        ChunkBandSubscriptionHub.acquire(JOURNEY_MAP);
        assertEquals(3, ChunkBandClientCache.getBand(NETHER, 0, 0));
    }

    @Test
    void remoteServerCacheIsKeptPerServerAccountAndScope() throws Exception {
        // A non-integrated join saves under the game directory's civil/chunk_band_cache, one entry
        // per session, and writes nothing in the world folder.
        joinWithBandThree(false);
        game.leaveWorld();
        Path remoteCaches = gameDir.resolve("civil/chunk_band_cache");
        try (Stream<Path> sessions = Files.list(remoteCaches)) {
            assertEquals(1, sessions.count());
        }
        assertFalse(Files.exists(integratedCacheFile(OVERWORLD)));

        game.joinWorld(worldDir, false);
        game.tick(1);
        assertEquals(3, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
        game.leaveWorld();

        // Another world behind the same address has another scope, and so another cache.
        game.joinWorld(worldDir.resolve("other"), false);
        game.tick(1);
        assertEquals(ChunkBandClientCache.MISSING_BAND, ChunkBandClientCache.getBand(OVERWORLD, 0, 0));
    }
}
