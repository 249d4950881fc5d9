// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/** Stand-in for Minecraft's Player: its UUID and block position. */
public abstract class Player {
    private final UUID uuid;
    private BlockPos position = new BlockPos(8, 64, 8);

    protected Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(position.getX() >> 4, position.getZ() >> 4);
    }

    public void setPos(double x, double y, double z) {
        position = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
