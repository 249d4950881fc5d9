package civil.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * id selects the channel; write serialises this packet's fields into buf.
 */
public interface CivilS2CPacket {
	class_2960 id();
	void write(class_2540 buf);
}
