/*
 * Relays NeoForge client events to ChunkBandClientSession. The end of each client tick ticks the
 * session, login queues the join as a client task, and both logout and game shutdown end the
 * session. Xaero's hooks are registered before any listener is added.
 */
package civil.neoforge;

import civil.compat.bandsync.ChunkBandClientSession;
import civil.compat.xaeros.XaerosChunkBandHooks;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

/**
 * Client-only glue: turns NeoForge client events into calls on the band session. Server-side code
 * must not load this class.
 */
public final class CivilModClientNeoForge {
    private CivilModClientNeoForge() {}

    static void registerClientEvents() {
        XaerosChunkBandHooks.register();
        // These are game events, so they are added to the game bus (NeoForge.EVENT_BUS), not the
        // mod bus.
        NeoForge.EVENT_BUS.addListener(CivilModClientNeoForge::onClientTickEnd);
        NeoForge.EVENT_BUS.addListener(CivilModClientNeoForge::onClientPlayerLoggingIn);
        NeoForge.EVENT_BUS.addListener(CivilModClientNeoForge::onClientPlayerLoggingOut);
        NeoForge.EVENT_BUS.addListener(CivilModClientNeoForge::onGameShuttingDown);
    }

    private static void onClientTickEnd(ClientTickEvent.Post event) {
        ChunkBandClientSession.tick(Minecraft.getInstance());
    }

    private static void onClientPlayerLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft mc = Minecraft.getInstance();
        // The join is handed to the client executor, and the lambda reads mc.getConnection() when
        // that task runs, not when the event fires.
        mc.execute(() -> ChunkBandClientSession.onPlayJoined(mc, mc.getConnection()));
    }

    private static void onClientPlayerLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ChunkBandClientSession.onPlayDisconnect(Minecraft.getInstance());
    }

    /**
     * This does the same cleanup as logout, so the session also ends when the game closes.
     */
    private static void onGameShuttingDown(GameShuttingDownEvent event) {
        ChunkBandClientSession.onPlayDisconnect(Minecraft.getInstance());
    }
}
