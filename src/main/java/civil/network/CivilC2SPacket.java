/*
 * Packet contract: supplies a ResourceLocation id and writes its payload into a FriendlyByteBuf.
 */
package civil.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface CivilC2SPacket {
	ResourceLocation id();
	void write(FriendlyByteBuf buf);
}
