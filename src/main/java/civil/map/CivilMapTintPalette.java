package civil.map;

/**
 * Which bands the chunk overlays keep: 3 high, 4 monster and 6 zone.
 */
public final class CivilMapTintPalette {
    private CivilMapTintPalette() {}

    public static boolean isChunkBandOverlayStored(byte band) {
        return band == 3 || band == 4 || band == 6;
    }
}
