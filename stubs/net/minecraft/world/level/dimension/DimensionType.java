// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.dimension;

/** Stand-in for Minecraft's DimensionType: the build range. */
public record DimensionType(int minY, int height) {}
