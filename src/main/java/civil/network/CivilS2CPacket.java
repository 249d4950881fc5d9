/*
 * Same shape as CivilC2SPacket: a ResourceLocation id plus a write into a FriendlyByteBuf.
 */
package civil.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface CivilS2CPacket {
	ResourceLocation id();
	void write(FriendlyByteBuf buf);
}
