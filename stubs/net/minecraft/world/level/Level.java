// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

/** Stand-in for Minecraft's Level: a dimension and its loaded chunks, with the overworld's build range. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
    private static final DimensionType DIMENSION_TYPE = new DimensionType(-64, 384);

    private final ResourceKey<Level> dimension;
    protected final Map<Long, LevelChunk> chunks;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.chunks = new HashMap<>();
    }

    /** An integrated client's level sees the chunks of the server level it mirrors. */
    protected Level(Level mirrored) {
        this.dimension = mirrored.dimension;
        this.chunks = mirrored.chunks;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return DIMENSION_TYPE;
    }

    public int getSeaLevel() {
        return 63;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }
}
