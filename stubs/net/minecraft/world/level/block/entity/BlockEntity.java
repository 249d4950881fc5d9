package net.minecraft.world.level.block.entity;

/** Stand-in for Minecraft's BlockEntity: only its presence in a chunk counts here. */
public class BlockEntity {}
