/*
 * Draws one filled, flat square PolygonOverlay over each chunk whose band the palette marks as
 * stored. TRACKED is keyed by dimension and chunk, so a chunk's previous overlay can be found and
 * removed when its band changes. applyDelta updates single chunks from a payload for the current
 * dimension. fullRebuildFromCache removes all "civil" polygons and redraws them from the cache's
 * map for that dimension. Any caller that runs removeAll must also call clearPolygonTracking, or
 * TRACKED keeps overlays that are no longer shown.
 */
package civil.compat.journeymap;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandConsumers;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.config.CivilConfig;
import civil.map.CivilMapTintPalette;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.concurrent.ConcurrentHashMap;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Chunk band overlays as {@link PolygonOverlay}.
 */
public final class JourneyMapChunkBandOverlayRenderer {
    /**
     * Holds at most one overlay per chunk key; a new overlay for a key replaces the old one.
     */
    private static final ConcurrentHashMap<String, PolygonOverlay> TRACKED = new ConcurrentHashMap<>();

    private JourneyMapChunkBandOverlayRenderer() {
    }

    public static void clearPolygonTracking() {
        TRACKED.clear();
    }

    private static String trackKey(String dim, int cx, int cz) {
        // For example, "minecraft:overworld:3:-2" for chunk 3,-2.
        return dim + ":" + cx + ":" + cz;
    }

    /**
     * The checks run in order; the last one requires a loaded client level, which applyDelta then
     * uses without a null check.
     */
    private static boolean mayDrawChunkBandPolygons(IClientAPI api) {
        if (api == null) {
            return false;
        }
        if (!CivilConfig.chunkBandClientEnabledJourneyMap) {
            return false;
        }
        if (!api.playerAccepts("civil", DisplayType.Polygon)) {
            return false;
        }
        if (!ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP)) {
            return false;
        }
        return Minecraft.getInstance().level != null;
    }

    public static void applyDelta(IClientAPI api, ChunkBandTintPayload p) {
        if (api == null || p == null) {
            return;
        }
        if (!mayDrawChunkBandPolygons(api)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        var level = mc.level;
        String dimId = level.dimension().location().toString();
        // A payload for another dimension is skipped, because its overlays would be placed with
        // the current level's key and heights.
        if (!p.dimensionId().equals(dimId)) {
            return;
        }
        ResourceKey<Level> dimKey = level.dimension();
        for (ChunkBandTintPayload.Entry e : p.entries()) {
            String tk = trackKey(p.dimensionId(), e.cx(), e.cz());
            // A stored band creates or replaces the chunk's overlay; any other band removes an
            // existing one.
            if (CivilMapTintPalette.isChunkBandOverlayStored(e.band())) {
                PolygonOverlay poly = buildChunkOverlay(dimKey, level, e.cx(), e.cz(), e.band());
                // put returns the previous overlay, which is removed from JourneyMap before the
                // new one is shown. This keeps one visible polygon per chunk.
                PolygonOverlay prev = TRACKED.put(tk, poly);
                if (prev != null) {
                    // Failures are swallowed per call, so one failing chunk does not stop the
                    // remaining entries.
                    try {
                        api.remove(prev);
                    } catch (Exception ignored) {
                    }
                }
                try {
                    api.show(poly);
                } catch (Exception ignored) {
                }
            } else {
                PolygonOverlay prev = TRACKED.remove(tk);
                if (prev != null) {
                    try {
                        api.remove(prev);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * This method does not check the subscription, so callers gate it. With no client level it
     * returns without clearing anything.
     */
    public static void fullRebuildFromCache(IClientAPI api) {
        if (api == null) {
            return;
        }
        if (!CivilConfig.chunkBandClientEnabledJourneyMap) {
            api.removeAll("civil", DisplayType.Polygon);
            clearPolygonTracking();
            return;
        }
        if (!api.playerAccepts("civil", DisplayType.Polygon)) {
            api.removeAll("civil", DisplayType.Polygon);
            clearPolygonTracking();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Everything is wiped first, so chunks whose band is no longer stored disappear.
        api.removeAll("civil", DisplayType.Polygon);
        clearPolygonTracking();
        var level = mc.level;
        ResourceKey<Level> dimKey = level.dimension();
        String dimStr = dimKey.location().toString();
        Long2ByteOpenHashMap m = ChunkBandClientCache.copyDimensionMap(dimStr);
        for (long packed : m.keySet()) {
            byte band = m.get(packed);
            if (!CivilMapTintPalette.isChunkBandOverlayStored(band)) {
                continue;
            }
            // The high 32 bits hold cx and the low 32 bits hold cz. For example, (3L << 32) | (-2
            // & 0xFFFFFFFFL) gives cx = 3 through >> 32, and cz = -2 through the int cast.
            int cx = (int) (packed >> 32);
            int cz = (int) packed;
            try {
                PolygonOverlay poly = buildChunkOverlay(dimKey, level, cx, cz, band);
                api.show(poly);
                // The overlay is tracked only after show succeeds, so a failed chunk leaves no
                // entry.
                TRACKED.put(trackKey(dimStr, cx, cz), poly);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The square spans block x from cx*16 to cx*16+16; for cx = -1 that is -16 to 0. All four
     * corners sit at one height taken from surfaceY.
     */
    private static PolygonOverlay buildChunkOverlay(
        ResourceKey<Level> dimKey, Level level, int cx, int cz, byte band) {
        int y = surfaceY(level, cx, cz);
        BlockPos p00 = new BlockPos(cx * 16, y, cz * 16);
        BlockPos p10 = new BlockPos(cx * 16 + 16, y, cz * 16);
        BlockPos p11 = new BlockPos(cx * 16 + 16, y, cz * 16 + 16);
        BlockPos p01 = new BlockPos(cx * 16, y, cz * 16 + 16);
        MapPolygon poly = new MapPolygon(new BlockPos[]{p00, p10, p11, p01});
        int argb;
        // Band 3 uses the high colour, band 6 the zone colour, and any other stored band the
        // monster colour.
        if (band == 3) {
            argb = CivilConfig.chunkBandColorHigh;
        } else if (band == 6) {
            argb = CivilConfig.chunkBandColorZone;
        } else {
            argb = CivilConfig.chunkBandColorMonster;
        }
        // The config value is ARGB. For 0x80FF0000 the fill is 0xFF0000 at opacity 128/255 ≈
        // 0.502. >>> avoids sign extension when alpha is at least 0x80.
        int rgb = argb & 0xFFFFFF;
        float opacity = ((argb >>> 24) & 255) / 255f;
        ShapeProperties shape = new ShapeProperties();
        // Stroke width and opacity are zero, so only the fill is drawn.
        shape.setFillColor(rgb)
            .setFillOpacity(opacity)
            .setStrokeOpacity(0f)
            .setStrokeWidth(0f);
        PolygonOverlay overlay = new PolygonOverlay("civil", dimKey, shape, poly);
        overlay.setActiveMapTypes(Context.MapType.values());
        overlay.setActiveUIs(new Context.UI[]{Context.UI.Fullscreen, Context.UI.Minimap});
        return overlay;
    }

    /**
     * Returns sea level for chunks the client does not have loaded. Otherwise it takes the
     * WORLD_SURFACE height minus one at the chunk centre, clamped to the dimension's range; for
     * example, minY -64 and height 384 give -64..319.
     */
    private static int surfaceY(Level level, int cx, int cz) {
        if (!level.hasChunk(cx, cz)) {
            return level.getSeaLevel();
        }
        // x & 15 turns the centre block coordinate into local column 8 inside the chunk.
        int x = cx * 16 + 8;
        int z = cz * 16 + 8;
        int y = level.getChunk(cx, cz).getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15) - 1;
        DimensionType dt = level.dimensionType();
        int minY = dt.minY();
        int maxY = minY + dt.height() - 1;
        return Math.max(minY, Math.min(maxY, y));
    }
}
