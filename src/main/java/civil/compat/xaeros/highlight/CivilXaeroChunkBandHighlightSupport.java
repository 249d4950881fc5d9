/*
 * Shared helpers for both Xaero highlighters. They provide gate checks that defer to
 * XaerosChunkBandHooks, dimension ids built from level keys, and band-to-color mapping from
 * CivilConfig. They also scan regions over the raw per-dimension band map in ChunkBandClientCache.
 */
package civil.compat.xaeros.highlight;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.xaeros.XaerosChunkBandHooks;
import civil.config.CivilConfig;
import civil.map.CivilMapTintLogic;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Shared Xaero chunk highlighter helpers for minimap and world map chunk-band overlays. */
public final class CivilXaeroChunkBandHighlightSupport {
    /**
     * Chunks per side of a region in the scans, giving 1024 chunks per region.
     */
    public static final int REGION_SIZE_CHUNKS = 32;

    private CivilXaeroChunkBandHighlightSupport() {}

    public static boolean minimapGateOk() {
        return XaerosChunkBandHooks.shouldDrawXaerosMinimapChunkBandOverlay();
    }

    public static boolean worldMapGateOk() {
        return XaerosChunkBandHooks.shouldDrawXaerosWorldMapChunkBandOverlay();
    }

    public static String dimensionId(ResourceKey<Level> levelKey) {
        // The key's resource location as a string, the form both highlighters pass to
        // ChunkBandClientCache as the dimension id.
        return levelKey.location().toString();
    }

    public static boolean isOverlayBand(byte band) {
        return band == 3 || band == 6 || band == 4;
    }

    /**
     * Returns the configured ARGB color for bands 3, 6 and 4, and 0 for any other band.
     */
    public static int argbForBand(byte band) {
        if (band == 3) {
            return CivilConfig.chunkBandColorHigh;
        }
        if (band == 6) {
            return CivilConfig.chunkBandColorZone;
        }
        if (band == 4) {
            return CivilConfig.chunkBandColorMonster;
        }
        return 0;
    }

    /**
     * Reverses the byte order from ARGB to blue, green, red, alpha, reading from the high byte
     * down. For example, 0x80FF0000 becomes 0x0000FF80.
     */
    public static int argbToXaeroHighlight(int argb) {
        int a = (argb >>> 24) & 255;
        int r = (argb >> 16) & 255;
        int g = (argb >> 8) & 255;
        int b = argb & 255;
        return (b << 24) | (g << 16) | (r << 8) | a;
    }

    public static int xaeroColorForBand(byte band) {
        return argbToXaeroHighlight(argbForBand(band));
    }

    public static boolean regionHasAnyHighlight(String dimId, int regionX, int regionZ) {
        Long2ByteOpenHashMap map = ChunkBandClientCache.getRawDimensionMap(dimId);
        if (map == null || map.isEmpty()) {
            return false;
        }
        // Region coordinates scale by 32, so region -1 covers chunks -32 through -1. The scan
        // returns at the first overlay band.
        int baseCx = regionX * REGION_SIZE_CHUNKS;
        int baseCz = regionZ * REGION_SIZE_CHUNKS;
        for (int dz = 0; dz < REGION_SIZE_CHUNKS; dz++) {
            int cz = baseCz + dz;
            for (int dx = 0; dx < REGION_SIZE_CHUNKS; dx++) {
                byte b = map.get(CivilMapTintLogic.packChunk(baseCx + dx, cz));
                if (isOverlayBand(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hash of the band bytes in a region, so world map region hashes change when band content changes.
     */
    public static int regionContentHash(String dimId, int regionX, int regionZ) {
        Long2ByteOpenHashMap map = ChunkBandClientCache.getRawDimensionMap(dimId);
        if (map == null || map.isEmpty()) {
            // An absent or empty map hashes to 1, the same starting value the loop uses.
            return 1;
        }
        int h = 1;
        int baseCx = regionX * REGION_SIZE_CHUNKS;
        int baseCz = regionZ * REGION_SIZE_CHUNKS;
        for (int dz = 0; dz < REGION_SIZE_CHUNKS; dz++) {
            int cz = baseCz + dz;
            for (int dx = 0; dx < REGION_SIZE_CHUNKS; dx++) {
                // Folds every one of the 1024 cells in a fixed order, z outer and x inner, so a
                // change to any band byte or its position usually changes the result.
                h = 31 * h + map.get(CivilMapTintLogic.packChunk(baseCx + dx, cz));
            }
        }
        return h;
    }

    /**
     * Fills the first five result store slots with one color for a uniform chunk cell.
     */
    public static void fillUniformChunkColors(int[] resultStore, int argb) {
        // The array must have at least five slots, or an ArrayIndexOutOfBoundsException is thrown.
        resultStore[0] = argb;
        resultStore[1] = argb;
        resultStore[2] = argb;
        resultStore[3] = argb;
        resultStore[4] = argb;
    }
}
