// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.world.level.saveddata.maps;

import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;

/**
 * Stand-in for Minecraft's map data: its 128 x 128 packed colour bytes. Moonlight mixes
 * ExpandedMapData into every map data, so the stand-in implements it.
 */
public class MapItemSavedData implements ExpandedMapData {
    public final byte[] colors = new byte[128 * 128];
}
