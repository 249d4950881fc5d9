// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/** Stand-in for Minecraft's MapRenderer: a map instance writes its data's vanilla colours into its texture. */
public class MapRenderer {
    public static class MapInstance {
        private MapItemSavedData data;
        private final DynamicTexture texture = new DynamicTexture(128, 128);

        public MapInstance(MapItemSavedData data) {
            this.data = data;
        }

        public void updateTexture() {
            for (int i = 0; i < 128 * 128; i++) {
                texture.getPixels().setPixelRGBA(i % 128, i / 128, MapColor.getColorFromPackedId(data.colors[i]));
            }
            texture.upload();
        }
    }
}
