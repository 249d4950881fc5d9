// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.core;

/** Stand-in for Minecraft's BlockPos: an immutable block position. */
public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos immutable() {
        return this;
    }
}
