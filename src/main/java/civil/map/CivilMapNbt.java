/*
 * Stores and reads an int map id under the "map" key of a stack's tag.
 */
package civil.map;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;

public final class CivilMapNbt {
	public static final String VANILLA_MAP_KEY = "map";

	private CivilMapNbt() {
	}

	/**
	 * Returns null when the stack isn't field_8204, has no tag, or lacks an int "map" entry.
	 */
	public static Integer getVanillaMapId(class_1799 stack) {
		if (!stack.method_31574(class_1802.field_8204)) return null;
		class_2487 tag = stack.method_7969();
		if (tag == null) return null;
		// 3 is the NBT type id for an int tag
		if (!tag.method_10573(VANILLA_MAP_KEY, 3)) return null;
		return tag.method_10550(VANILLA_MAP_KEY);
	}

	/**
	 * Writes without checking the stack's item, unlike the reader.
	 */
	public static void setVanillaMapId(class_1799 stack, int mapId) {
		stack.method_7948().method_10569(VANILLA_MAP_KEY, mapId);
	}
}
