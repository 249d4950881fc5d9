// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: a typed key named by its location. */
public record ResourceKey<T>(ResourceLocation location) {}
