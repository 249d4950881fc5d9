package civil.map;

import civil.config.CivilConfig;

import net.minecraft.world.level.material.MapColor;

/**
 * Blends band colours into packed map colour bytes (colour id in the high six bits, brightness in
 * the low two), using Minecraft's map palette.
 */
public final class CivilMapColorBake {
    private CivilMapColorBake() {}

    /** ARGB of a packed map byte; colour id 0 is transparent (0). */
    public static int rgbaForMapTexture(byte packed) {
        int abgr = MapColor.getColorFromPackedId(packed & 0xFF);
        return (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF;
    }

    /**
     * Moves the base colour toward the band's colour by the colour's alpha (an edge pixel moves all
     * the way), then returns the packed byte whose palette colour is nearest. A base of colour id 0
     * stays as it is.
     */
    public static byte blendPackedMapByte(byte base, byte band, boolean edge) {
        if ((base & 0xFF) >> 2 == 0) {
            return base;
        }
        int tint = band == 3 ? CivilConfig.chunkBandColorHigh
                : band == 6 ? CivilConfig.chunkBandColorZone
                : CivilConfig.chunkBandColorMonster;
        float weight = edge ? 1f : ((tint >>> 24) & 255) / 255f;
        int rgb = rgbaForMapTexture(base);
        int r = mix(rgb >> 16 & 255, tint >> 16 & 255, weight);
        int g = mix(rgb >> 8 & 255, tint >> 8 & 255, weight);
        int b = mix(rgb & 255, tint & 255, weight);

        byte best = base;
        int bestDistance = Integer.MAX_VALUE;
        for (int packed = 4; packed < 256; packed++) {
            int c = rgbaForMapTexture((byte) packed);
            if (c == 0) {
                continue;
            }
            int dr = (c >> 16 & 255) - r;
            int dg = (c >> 8 & 255) - g;
            int db = (c & 255) - b;
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = (byte) packed;
            }
        }
        return best;
    }

    private static int mix(int from, int to, float weight) {
        return Math.round(from + (to - from) * weight);
    }
}
