// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.core;

/** Stand-in for Minecraft's HolderLookup: the registry provider handed to saved data (unused here). */
public interface HolderLookup {
    interface Provider {}
}
