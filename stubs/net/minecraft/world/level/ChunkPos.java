// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level;

/** Stand-in for Minecraft's ChunkPos: chunk coordinates. */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
