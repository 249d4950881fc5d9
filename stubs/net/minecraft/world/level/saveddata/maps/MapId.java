// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.saveddata.maps;

/** Stand-in for Minecraft's MapId. */
public record MapId(int id) {}
