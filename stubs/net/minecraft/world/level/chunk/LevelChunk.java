// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

/** Stand-in for Minecraft's LevelChunk: its block entities and a flat surface at y 64. */
public class LevelChunk {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return 64;
    }
}
