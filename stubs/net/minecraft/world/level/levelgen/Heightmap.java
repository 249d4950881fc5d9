// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's Heightmap: the heightmap type that is asked for. */
public final class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
