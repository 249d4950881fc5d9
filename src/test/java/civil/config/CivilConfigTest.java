/*
 * Writes civil-common.toml into a temporary game folder, then checks that the file's radius and
 * interval shape the band packets. It also checks that reloading with changed values releases and
 * reacquires JourneyMap's consumer and switches the server's sync policy. A listener collects
 * every tint payload the client cache gets. Each test joins a world with a 5 × 5 square of chunks
 * loaded and clears the packets. Each test leaves by publishing a mapping stop and restoring BASE.
 */
package civil.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandConsumers;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.compat.journeymap.CivilJourneyMapPlugin;

import host.IntegratedGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.client.ClientAPI;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file: values read at load, and a reload reaching the band sync. */
class CivilConfigTest {
    /**
     * Radius 1 and interval 5, the values the tests count packets and entries against.
     */
    private static final String BASE = "chunkBandRadiusChunks = 1\nchunkBandIntervalTicks = 5\n";

    @TempDir
    static Path gameDir;
    @TempDir
    Path worldDir;
    static IntegratedGame game;
    static final List<ChunkBandTintPayload> packets = new ArrayList<>();

    @BeforeAll
    static void start() throws IOException {
        // Written before the game is built, since its constructor loads the configs from this
        // folder.
        writeConfig(BASE);
        game = new IntegratedGame(gameDir);
        ChunkBandClientCache.addTintPayloadListener(packets::add);
        // Initialises the JourneyMap plugin so mapping events published in the tests drive its
        // consumer.
        new CivilJourneyMapPlugin().initialize(new ClientAPI());
    }

    private static void writeConfig(String toml) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/civil-common.toml"), toml);
    }

    @BeforeEach
    void join() {
        game.joinWorld(worldDir, true);
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Chunks from -2 to 2 on each axis, 25 in all, each with 3 block entities.
                game.loadChunk(Level.OVERWORLD, x, z, 3);
            }
        }
        // Packets from joining and loading are dropped so counts start from zero.
        packets.clear();
    }

    @AfterEach
    void leave() throws IOException {
        ClientEventRegistry.MAPPING_EVENT.publish(new MappingEvent(MappingEvent.Stage.MAPPING_STOPPED));
        game.leaveWorld();
        writeConfig(BASE);
        game.reloadConfigs();
    }

    @Test
    void fileSetsRadiusAndInterval() {
        ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
        game.tick(4);
        assertTrue(packets.isEmpty());
        // Interval 5: four ticks give nothing, and the fifth gives one packet.
        game.tick(1);
        assertEquals(1, packets.size());
        // Radius 1 keeps a 3 × 3 square around the player: 9 entries out of the 25 chunks loaded.
        assertEquals(9, packets.get(0).entries().size());
        assertTrue(packets.get(0).entries().stream().allMatch(e -> Math.abs(e.cx()) <= 1 && Math.abs(e.cz()) <= 1));
    }

    @Test
    void reloadReleasesTheGatedJourneyMapConsumerAndReacquiresIt() throws IOException {
        ClientEventRegistry.MAPPING_EVENT.publish(new MappingEvent(MappingEvent.Stage.MAPPING_STARTED));
        assertTrue(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP));
        writeConfig(BASE + "chunkBandClientEnabledJourneyMap = false\n");
        game.reloadConfigs();
        assertFalse(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP));
        // With the consumer released, ten ticks, two intervals, produce no packet.
        game.tick(10);
        assertTrue(packets.isEmpty());
        writeConfig(BASE);
        game.reloadConfigs();
        assertTrue(ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP));
        game.tick(5);
        assertEquals(1, packets.size());
    }

    @Test
    void turningSyncOffInTheFileTellsThePlayerOnTheNextTick() throws IOException {
        writeConfig(BASE + "chunkBandSyncEnabled = false\n");
        game.reloadConfigs();
        // Right after the reload the policy still reads enabled; it turns off only after the next
        // tick.
        assertTrue(ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled());
        game.tick(1);
        assertFalse(ChunkBandSubscriptionHub.isServerBandSyncPolicyEnabled());
    }
}
