package civil.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * id selects the channel; write serialises this packet's fields into buf.
 */
public interface CivilC2SPacket {
	class_2960 id();
	void write(class_2540 buf);
}
