// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a namespace and a path. */
public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
