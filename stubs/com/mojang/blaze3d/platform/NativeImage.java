// Stand-in for Minecraft, not its code: see the class comment.
package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's NativeImage: pixels in memory, ABGR as the GPU takes them. */
public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[x + y * width] = abgr;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[x + y * width];
    }
}
