/*
 * Server-side driver for chunk band sync. Subscribe payloads and logouts update SUBSCRIBED and
 * STATE together. At the end of each tick the server first broadcasts a policy payload if the
 * enabled config value has flipped. On wave ticks it then sends each subscribed player the band of
 * every loaded chunk in a square around them. Players who moved more than two blocks on any axis
 * since the previous tick skip that wave, and their position is recorded every tick so the speed
 * is measured per tick.
 */
package civil.compat.bandsync;

import civil.CivilPlatform;
import civil.config.CivilConfig;
import civil.map.CivilMapTintLogic;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;

public final class ChunkBandTintSync {
    /** Max per-tick block movement (largest axis delta) before band waves are skipped for a player. */
    private static final int CHUNK_BAND_MAX_BLOCK_STEP = 2;

    private static final Set<UUID> SUBSCRIBED = ConcurrentHashMap.newKeySet();
    private static final Object2ObjectOpenHashMap<UUID, PlayerBandState> STATE = new Object2ObjectOpenHashMap<>();
    /**
     * The config value seen on the previous tick, so each transition broadcasts only once. It
     * starts true, so if sync is off at startup the first tick broadcasts "disabled".
     */
    private static boolean lastSyncEnabled = true;

    private static int dbgWavePackets;
    private static int dbgWaveEntries;

    private ChunkBandTintSync() {}

    public static void applySubscribe(ServerPlayer player, boolean subscribed) {
        // Unsubscribing is always accepted, but subscribing is ignored while sync is disabled.
        if (!CivilConfig.chunkBandSyncEnabled && subscribed) {
            return;
        }
        UUID id = player.getUUID();
        if (subscribed) {
            SUBSCRIBED.add(id);
            // A fresh state clears the movement baseline, so the first tick after a (re)subscribe
            // is never counted as too fast.
            STATE.put(id, new PlayerBandState());
        } else {
            SUBSCRIBED.remove(id);
            STATE.remove(id);
        }
    }

    public static void onPlayerLogout(ServerPlayer player) {
        UUID id = player.getUUID();
        if (SUBSCRIBED.remove(id)) {
            // no-op
        }
        STATE.remove(id);
    }

    public static void sendSyncPolicyToPlayer(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        String scope = bandCacheScopeForServerWorld(server);
        CivilPlatform.sendToPlayer(
            player,
            new ChunkBandSyncPolicyPayload(CivilConfig.chunkBandSyncEnabled, scope)
        );
    }

    private static void broadcastSyncPolicy(MinecraftServer server, boolean syncEnabled) {
        String scope = bandCacheScopeForServerWorld(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            CivilPlatform.sendToPlayer(p, new ChunkBandSyncPolicyPayload(syncEnabled, scope));
        }
    }

    /**
     * Stable scope key: the first 16 hex characters of the SHA-256 of the server's world root path.
     */
    public static String bandCacheScopeForServerWorld(MinecraftServer server) {
        // Unlike the client session key, the path text is not lowercased before hashing.
        try {
            Path root = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(root.toString().getBytes(StandardCharsets.UTF_8));
            // 16 hex characters keep the first 8 bytes of the 32-byte digest.
            return HexFormat.of().formatHex(dig).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void onServerTickEnd(MinecraftServer server) {
        boolean enabled = CivilConfig.chunkBandSyncEnabled;
        if (!enabled) {
            if (lastSyncEnabled) {
                // Transition: just turned off — push once to all, then silence
                SUBSCRIBED.clear();
                STATE.clear();
                broadcastSyncPolicy(server, false);
            }
            lastSyncEnabled = false;
            return;
        }
        boolean wasDisabled = !lastSyncEnabled;
        lastSyncEnabled = true;
        // Sending "enabled" lets clients recompute and send their subscriptions again.
        if (wasDisabled) {
            broadcastSyncPolicy(server, true);
        }
        // With no subscribers the per-player loop and wave work are skipped entirely.
        if (SUBSCRIBED.isEmpty()) {
            return;
        }
        // Clamped to at least 1 so the modulo never divides by zero. With an interval of 20, waves
        // run on ticks 0, 20, 40 and so on.
        int interval = Math.max(1, CivilConfig.chunkBandIntervalTicks);
        boolean waveTick = server.getTickCount() % interval == 0;
        if (waveTick) {
            dbgWavePackets = 0;
            dbgWaveEntries = 0;
        }
        // A negative radius clamps to 0, which scans only the player's own chunk.
        int r = Math.max(0, CivilConfig.chunkBandRadiusChunks);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!SUBSCRIBED.contains(player.getUUID())) {
                continue;
            }
            PlayerBandState pState = STATE.get(player.getUUID());
            if (pState == null) {
                continue;
            }
            BlockPos pos = player.blockPosition();
            String dim = player.serverLevel().dimension().location().toString();
            boolean dimChanged = pState.lastMovementDim == null || !pState.lastMovementDim.equals(dim);
            // The speed check runs on every tick, but it only suppresses work on wave ticks.
            boolean skipForSpeed = blockStepTooFastForChunkBand(pState.lastTickBlockPos, pos, dimChanged);
            if (waveTick && !skipForSpeed) {
                tickPlayer(player, r);
            }
            // An immutable copy is stored so the next tick compares against a fixed position.
            pState.lastTickBlockPos = pos.immutable();
            pState.lastMovementDim = dim;
        }
    }

    /** True when the player moved more than the allowed block step since the last tick in the same dimension. */
    private static boolean blockStepTooFastForChunkBand(BlockPos prev, BlockPos now, boolean dimChanged) {
        // The first tick and the first tick after a dimension change are never "too fast", so a
        // cross-dimension teleport does not suppress the next wave.
        if (dimChanged || prev == null) {
            return false;
        }
        int dx = Math.abs(now.getX() - prev.getX());
        int dy = Math.abs(now.getY() - prev.getY());
        int dz = Math.abs(now.getZ() - prev.getZ());
        // Example: from (0,64,0) to (3,64,1) the deltas are 3, 0 and 1, so the maximum 3 exceeds 2
        // and the wave is skipped.
        int cheb = Math.max(dx, Math.max(dy, dz));
        return cheb > CHUNK_BAND_MAX_BLOCK_STEP;
    }

    private static void tickPlayer(ServerPlayer player, int r) {
        ServerLevel level = player.serverLevel();
        String dimId = level.dimension().location().toString();
        PlayerBandState pState = STATE.get(player.getUUID());
        if (pState == null) {
            return;
        }

        int pcx = player.chunkPosition().x;
        int pcz = player.chunkPosition().z;

        List<ChunkBandTintPayload.Entry> batch = new ArrayList<>();

        // This scans (2r+1)² chunks, e.g. 25 for r = 2.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int cx = pcx + dx;
                int cz = pcz + dz;
                // getChunkNow returns only chunks that are already loaded, so a wave never loads
                // chunks; unloaded ones are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                byte band = CivilMapTintLogic.computeTintForChunk(level, cx, cz, null);
                batch.add(new ChunkBandTintPayload.Entry(cx, cz, band));
                // Example: r = 8 with all 289 chunks loaded gives one packet of 256 entries and a
                // final packet of 33.
                if (batch.size() >= ChunkBandTintPayload.MAX_ENTRIES_PER_PACKET) {
                    flushBatch(player, dimId, batch);
                    batch.clear();
                }
            }
        }
        if (!batch.isEmpty()) {
            flushBatch(player, dimId, batch);
        }
    }

    private static void flushBatch(ServerPlayer player, String dimId, List<ChunkBandTintPayload.Entry> batch) {
        // The batch is copied because the caller clears and reuses the same list after each flush.
        CivilPlatform.sendToPlayer(player, new ChunkBandTintPayload(dimId, List.copyOf(batch)));
    }

    static final class PlayerBandState {
        /**
         * Null until the first tick after subscribing.
         */
        BlockPos lastTickBlockPos;
        /** Dimension id at the last tick; {@code null} before the first tick. */
        String lastMovementDim;
    }
}
