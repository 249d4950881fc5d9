package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's Heightmap: the heightmap type that is asked for. */
public final class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
