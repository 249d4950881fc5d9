// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer (no registries are needed here). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
