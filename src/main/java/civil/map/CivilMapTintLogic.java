package civil.map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Chunk keys and the band of a chunk.
 */
public final class CivilMapTintLogic {
    private CivilMapTintLogic() {}

    /** Chunk x in the high 32 bits, chunk z in the low 32. */
    public static long packChunk(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /**
     * Stand-in for the mod's civilization scoring, which this source does not hold: the band is the
     * number of block entities in the loaded chunk, capped at 3 (0 none, 1 low, 2 medium, 3 high).
     * An unloaded chunk is band 0. The last parameter is unused.
     */
    public static byte computeTintForChunk(ServerLevel level, int cx, int cz, Object unused) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
        if (chunk == null) {
            return 0;
        }
        return (byte) Math.min(3, chunk.getBlockEntities().size());
    }
}
