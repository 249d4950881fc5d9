// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.nbt;

import java.io.Serializable;

/** Stand-in for Minecraft's NBT Tag: the type ids that are asked for. */
public interface Tag extends Serializable {
    int TAG_BYTE_ARRAY = 7;
    int TAG_COMPOUND = 10;
}
