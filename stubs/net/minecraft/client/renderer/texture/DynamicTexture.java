// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for Minecraft's DynamicTexture: an image and a count of its uploads to the GPU. */
public class DynamicTexture {
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(int width, int height) {
        this.pixels = new NativeImage(width, height);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploads++;
    }

    public int uploads() {
        return uploads;
    }
}
