// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.nbt;

/** Stand-in for Minecraft's NbtAccounter: the read-size limit, which the stand-in reader does not need. */
public final class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
