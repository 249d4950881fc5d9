// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.block.entity;

/** Stand-in for Minecraft's BlockEntity: only its presence in a chunk counts here. */
public class BlockEntity {}
