package civil.compat.bandsync;

import host.IntegratedGame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** One loaded game per test class (each runs in its own JVM), and the tint payloads its client receives. */
abstract class IntegratedGameTestBase {
    @TempDir
    static Path gameDir;
    @TempDir
    Path worldDir;
    static IntegratedGame game;
    static final List<ChunkBandTintPayload> packets = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = new IntegratedGame(gameDir);
        ChunkBandClientCache.addTintPayloadListener(packets::add);
    }
}
