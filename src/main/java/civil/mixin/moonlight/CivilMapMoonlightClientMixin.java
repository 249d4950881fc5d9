/*
 * Paints Civil's tint bands onto vanilla map textures for maps that carry Moonlight custom data.
 * After updateTexture finishes, the injected hook reads band and edge data from CivilTintMapData.
 * It blends each affected pixel's map color byte through CivilMapColorBake and writes changed
 * pixels into the texture's image. If any pixel changed, it uploads the texture once.
 */
package civil.mixin.moonlight;

import civil.compat.moonlight.CivilTintMapData;
import civil.map.CivilMapColorBake;

import com.mojang.blaze3d.platform.NativeImage;

import net.mehvahdjukaar.moonlight.api.map.CustomMapData;
import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the tail of {@code updateTexture}, blends Civil's tint bands from Moonlight's custom map data
 * into the map texture and re-uploads it when any pixel changed.
 */
@Mixin(value = MapRenderer.MapInstance.class, priority = 2000)
public abstract class CivilMapMoonlightClientMixin {

    @Shadow
    private MapItemSavedData data;

    @Shadow
    @Final
    private DynamicTexture texture;

    /**
     * Runs at the tail, after the vanilla body of updateTexture has run. require = 0 lets Mixin
     * apply without failing when this injection point is not found.
     */
    @Inject(method = "updateTexture()V", at = @At("TAIL"), require = 0)
    private void civil$afterMapTextureReady(CallbackInfo ci) {
        finishMoonlightTintPass(this.texture, this.data);
    }

    private static void finishMoonlightTintPass(DynamicTexture dynamicTexture, MapItemSavedData mapData) {
        int rgbaWrites = applyMoonlightTint(dynamicTexture, mapData);
        // Uploading only when a pixel was written skips a needless texture upload for maps with no
        // visible tint.
        if (rgbaWrites > 0) {
            dynamicTexture.upload();
        }
    }

    private static int applyMoonlightTint(DynamicTexture dynamicTexture, MapItemSavedData mapData) {
        // Each early return reports 0 writes: map data that is not ExpandedMapData, no tint type,
        // no tint data on this map, or no pixel image.
        if (!(mapData instanceof ExpandedMapData)) {
            return 0;
        }
        CustomMapData.Type<CivilTintMapData.TintPatch, CivilTintMapData> tintType = CivilTintMapData.tintType();
        if (tintType == null) {
            return 0;
        }
        CivilTintMapData tint = tintType.get(mapData);
        if (tint == null) {
            return 0;
        }
        NativeImage img = dynamicTexture.getPixels();
        if (img == null) {
            return 0;
        }
        int rgbaWrites = 0;
        // Walks the full 128 by 128 map. idx = x + y * 128 indexes the row-major colors array, so
        // pixel (5, 2) reads colors[261].
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                byte band = tint.bandAt(x, y);
                // Only bands 3, 4 and 6 are blended; other pixels keep the vanilla color.
                if (band != 3 && band != 4 && band != 6) {
                    continue;
                }
                boolean edge = tint.edgeAt(x, y);
                int idx = x + y * 128;
                byte base = mapData.colors[idx];
                byte blended = CivilMapColorBake.blendPackedMapByte(base, band, edge);
                // Pixels whose blended byte equals the base are neither rewritten nor counted.
                if (blended != base) {
                    int rgbaOut = swapRedBlueArgb(CivilMapColorBake.rgbaForMapTexture(blended));
                    img.setPixelRGBA(x, y, rgbaOut);
                    rgbaWrites++;
                }
            }
        }
        return rgbaWrites;
    }

    /**
     * Swaps the red and blue channels of a packed color, keeping alpha and green.
     */
    private static int swapRedBlueArgb(int argb) {
        // For example, 0xFF112233 becomes 0xFF332211.
        int a = argb & 0xFF_00_00_00;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return a | (b << 16) | (g << 8) | r;
    }
}
