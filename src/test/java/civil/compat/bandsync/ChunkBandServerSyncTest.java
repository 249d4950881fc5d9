/*
 * Drives the server side of band sync through the loaded game and counts the tint payloads the
 * client receives, using packetsOver to measure a span of ticks. The tests check the policy and
 * scope sent on join, that waves run only while a consumer is subscribed, the wave radius and the
 * split at 256 entries, the skip for a fast-moving player, toggling sync, and that logout forgets
 * the player. AfterEach leaves the world, restores the toggle and empties the shared packet list.
 */
package civil.compat.bandsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import civil.config.CivilConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server side of band sync, through the NeoForge start and the loopback. */
class ChunkBandServerSyncTest extends IntegratedGameTestBase {
    @AfterEach
    void leave() {
        game.leaveWorld();
        CivilConfig.chunkBandSyncEnabled = true;
        packets.clear();
    }

    private int packetsOver(int ticks) {
        int before = packets.size();
        game.tick(ticks);
        return packets.size() - before;
    }

    @Test
    void joiningPlayerGetsPolicyAndScope() {
        // Set before joining, so the policy sent at login already says off.
        CivilConfig.chunkBandSyncEnabled = false;
        game.joinWorld(worldDir, true);
        assertFalse(ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled());
        assertEquals(ChunkBandTintSync.bandCacheScopeForServerWorld(game.server), ChunkBandSubscriptionHub.serverBandCacheScope());
        // The scope must match the server's own computation and be exactly 16 characters long.
        assertEquals(16, ChunkBandSubscriptionHub.serverBandCacheScope().length());
    }

    @Test
    void subscribeStartsWavesAndUnsubscribeStopsThem() {
        game.joinWorld(worldDir, true);
        game.loadChunk(Level.OVERWORLD, 0, 0, 5);
        // Loaded chunks alone send nothing while no consumer holds a subscription.
        assertEquals(0, packetsOver(40));
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        assertEquals(1, packetsOver(20));
        ChunkBandSubscriptionHub.release(ChunkBandConsumers.JOURNEY_MAP);
        assertEquals(0, packetsOver(40));
    }

    @Test
    void waveSendsLoadedChunksInRadiusInPacketsOf256() {
        game.joinWorld(worldDir, true);
        // A 17×17 square around the origin without chunk (0,1) makes 288 loaded chunks. The first
        // wave, at tick 20, sends them as 256 plus 32.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                if (x != 0 || z != 1) {
                    game.loadChunk(Level.OVERWORLD, x, z, x == 0 && z == 0 ? 5 : 0);
                }
            }
        }
        // Loaded, but one chunk past radius 8, so no entry may have cx 9.
        game.loadChunk(Level.OVERWORLD, 9, 0, 5);
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        assertEquals(0, packetsOver(19));
        assertEquals(2, packetsOver(1));
        assertEquals(256, packets.get(0).entries().size());
        assertEquals(32, packets.get(1).entries().size());
        List<ChunkBandTintPayload.Entry> all = new ArrayList<>(packets.get(0).entries());
        all.addAll(packets.get(1).entries());
        assertTrue(all.contains(new ChunkBandTintPayload.Entry(0, 0, (byte) 3)));
        // Band-0 chunks are still sent, so the client can remove them.
        assertTrue(all.contains(new ChunkBandTintPayload.Entry(8, -8, (byte) 0)));
        assertTrue(all.stream().noneMatch(e -> e.cx() == 9 || (e.cx() == 0 && e.cz() == 1)));
        assertEquals("minecraft:overworld", packets.get(0).dimensionId());
    }

    @Test
    void waveIsSkippedForPlayerMovingMoreThanTwoBlocksATick() {
        game.joinWorld(worldDir, true);
        game.loadChunk(Level.OVERWORLD, 0, 0, 1);
        game.loadChunk(Level.NETHER, 40, 0, 1);
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        game.tick(19);
        // This move falls on the wave tick and is a step of more than two blocks, so no payload
        // comes.
        game.moveTo(Level.OVERWORLD, 11, 8);
        assertEquals(0, packetsOver(1));
        game.tick(19);
        // From x 11 to 13 is exactly 2 blocks, which is not more than two, so this wave goes out.
        game.moveTo(Level.OVERWORLD, 13, 8);
        assertEquals(1, packetsOver(1));
        game.tick(19);
        // A change of dimension is not counted as a step, however far it goes.
        game.moveTo(Level.NETHER, 648, 8);
        assertEquals(1, packetsOver(1));
        assertEquals("minecraft:the_nether", packets.get(packets.size() - 1).dimensionId());
    }

    @Test
    void turningSyncOffClearsSubscriptionsAndTurningItOnTellsPlayersAgain() {
        game.joinWorld(worldDir, true);
        game.loadChunk(Level.OVERWORLD, 0, 0, 3);
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        assertEquals(1, packetsOver(20));
        // Turning sync off drops subscriptions on the server. Turning it back on sends the policy
        // again, but the client must acquire again before waves resume.
        CivilConfig.chunkBandSyncEnabled = false;
        game.tick(1);
        assertFalse(ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled());
        assertEquals(0, packetsOver(40));
        CivilConfig.chunkBandSyncEnabled = true;
        game.tick(1);
        assertTrue(ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled());
        assertEquals(0, packetsOver(40));
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        assertEquals(1, packetsOver(20));
    }

    @Test
    void logoutDropsThePlayersState() {
        game.joinWorld(worldDir, true);
        game.loadChunk(Level.OVERWORLD, 0, 0, 3);
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        assertEquals(1, packetsOver(20));
        game.leaveWorld();
        // The same player comes back without asking for bands: the server must not send any.
        game.joinWorld(worldDir, true);
        game.loadChunk(Level.OVERWORLD, 0, 0, 3);
        assertEquals(0, packetsOver(40));
    }
}
