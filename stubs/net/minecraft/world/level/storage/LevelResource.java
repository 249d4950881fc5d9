// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.storage;

/** Stand-in for Minecraft's LevelResource: a path inside the world folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
