// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: a translatable text, known by its language key. */
public record Component(String key) {
    public static Component translatable(String key) {
        return new Component(key);
    }
}
