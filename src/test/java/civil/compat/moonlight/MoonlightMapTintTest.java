/*
 * Tests the civil tint layer that rides on Moonlight's custom map data. Pixels published through
 * the SPI land in per-map band and edge arrays. Those arrays reach client copies of the map
 * through a dirty counter kept for each tracking copy, and they are saved to and loaded from NBT.
 * The client mixin's pass then blends them into the map texture. A single game with Moonlight
 * listed as present is started once for the whole class, so every test shares the tint type
 * registered then.
 */
package civil.compat.moonlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import civil.config.CivilConfig;
import civil.map.CivilMapColorBake;
import civil.mixin.moonlight.CivilMapMoonlightClientMixin;

import host.IntegratedGame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import net.minecraft.client.gui.MapRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Moonlight's civil tint map data, its sync and save, and the map texture tint pass. */
class MoonlightMapTintTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        // Lists moonlight as a present mod before any test runs; the first test expects the
        // parallel tint path to be active after this start.
        new IntegratedGame(gameDir, "moonlight");
    }

    private static void publish(MapItemSavedData map, int x, int y, int band, boolean edge) {
        // Wraps one pixel's band and edge flag for the given map; the map id and the final
        // argument are the same in every call here, so tests vary only position, band and edge.
        CivilMapTintMoonlightSpi.publish(new CivilMapTintMoonlightSpi.Payload(map, new MapId(1), x, y, (byte) band, edge, 1));
    }

    @Test
    void publishedPixelsLandInTheMapsTintDataAndSyncToEachTrackingClient() {
        assertTrue(CivilMapTintMoonlightSpi.isMoonlightParallelTintActive());
        MapItemSavedData serverMap = new MapItemSavedData();
        MapItemSavedData clientMap = new MapItemSavedData();
        MapItemSavedData otherClientMap = new MapItemSavedData();
        // Both client copies are synced once before anything is published, so each already tracks
        // the server map when the pixel changes.
        CivilTintMapData.tintType().sync(serverMap, clientMap);
        CivilTintMapData.tintType().sync(serverMap, otherClientMap);
        publish(serverMap, 3, 2, 3, true);
        CivilTintMapData tint = CivilTintMapData.tintType().get(serverMap);
        assertEquals(3, tint.bandAt(3, 2));
        assertTrue(tint.edgeAt(3, 2));
        // Before the next sync the client copy still reads 5 at (3, 2), not the published 3, so
        // publishing changes only the server's tint data.
        assertEquals(5, CivilTintMapData.tintType().get(clientMap).bandAt(3, 2));
        CivilTintMapData.tintType().sync(serverMap, clientMap);
        assertEquals(3, CivilTintMapData.tintType().get(clientMap).bandAt(3, 2));
        assertTrue(CivilTintMapData.tintType().get(clientMap).edgeAt(3, 2));
        // Each tracking player has a counter of its own: the first player's update leaves the other's dirty.
        CivilTintMapData.tintType().sync(serverMap, otherClientMap);
        assertEquals(3, CivilTintMapData.tintType().get(otherClientMap).bandAt(3, 2));
    }

    @Test
    void updatePatchCarriesBothArraysOnceAndIsEmptyWhenClean() {
        CivilTintMapData tint = new CivilTintMapData();
        CivilTintMapData.Dirty dirty = tint.createDirtyCounter();
        tint.recordPixel(127, 127, (byte) 6, false);
        // The patch carries whole arrays even though one pixel changed: 16384 = 128 × 128, one
        // entry per map pixel for bands and again for edges.
        CivilTintMapData.TintPatch patch = tint.createUpdatePatch(dirty);
        assertEquals(16384, patch.bands().length);
        assertEquals(16384, patch.edges().length);
        assertFalse(dirty.isDirty());
        // Once the counter is clean, the next patch has zero-length bands.
        assertEquals(0, tint.createUpdatePatch(dirty).bands().length);
        CivilTintMapData copy = new CivilTintMapData();
        copy.applyUpdatePatch(patch);
        assertEquals(6, copy.bandAt(127, 127));
        // Applying that empty patch must leave the earlier band 6 at (127, 127) in place rather
        // than clearing it.
        copy.applyUpdatePatch(tint.createUpdatePatch(dirty));
        assertEquals(6, copy.bandAt(127, 127));
    }

    @Test
    void saveThenLoadRestoresBandsAndEdgesAndIgnoresWrongLengths() {
        CivilTintMapData tint = new CivilTintMapData();
        tint.recordPixel(1, 1, (byte) 4, true);
        // x = 128 is past the last column; the test expects it to read back at (0, 1), which
        // matches a flat index of x + 128·y, since 128 + 128·0 = 0 + 128·1.
        tint.recordPixel(128, 0, (byte) 3, true);
        CompoundTag tag = new CompoundTag();
        tint.save(tag, null);
        CivilTintMapData loaded = new CivilTintMapData();
        loaded.load(tag, null);
        assertEquals(4, loaded.bandAt(1, 1));
        assertTrue(loaded.edgeAt(1, 1));
        assertEquals(3, loaded.bandAt(0, 1));
        CompoundTag wrong = new CompoundTag();
        wrong.putByteArray("Bands", new byte[10]);
        // A 10-byte Bands array does not match the 16384-byte length, so this load is expected to
        // change nothing: (1, 1) still reads band 4.
        loaded.load(wrong, null);
        assertEquals(4, loaded.bandAt(1, 1));
    }

    @Test
    void secondBootstrapRegistersNothingTwice() {
        var type = CivilTintMapData.tintType();
        // Running the bootstrap and the type registration again must leave the same type instance
        // in place, not a second registration.
        MoonlightMapCompatBootstrap.bootstrap();
        CivilTintMapData.registerType();
        assertSame(type, CivilTintMapData.tintType());
    }

    @Test
    void tintPassRewritesOnlyChangedOverlayPixelsAndUploadsOnlyThen() throws Exception {
        MapItemSavedData map = new MapItemSavedData();
        // Packed map bytes are colour id × 4 + shade, so this is colour id 8 at shade 2; pixel 2
        // is colour id 0, which the texture shows as transparent.
        map.colors[0] = (byte) (8 << 2 | 2);
        map.colors[1] = (byte) (8 << 2 | 2);
        map.colors[2] = 0;
        map.colors[3] = (byte) (8 << 2 | 2);
        MapRenderer.MapInstance instance = new MapRenderer.MapInstance(map);
        // The private texture field is read so the test can count uploads on the very texture the
        // instance draws with.
        DynamicTexture texture = (DynamicTexture) field(MapRenderer.MapInstance.class, "texture").get(instance);
        instance.updateTexture();
        runTintPass(instance, texture, map);
        // One upload after the first update and a pass with nothing published, so that pass added
        // no upload.
        assertEquals(1, texture.uploads());

        publish(map, 0, 0, 3, true);
        publish(map, 1, 0, 5, true);
        publish(map, 2, 0, 6, true);
        publish(map, 3, 0, 4, false);
        instance.updateTexture();
        // Read after the second update but before the pass, so it holds the untinted colour of
        // pixel (1, 0).
        int vanilla = texture.getPixels().getPixelRGBA(1, 0);
        runTintPass(instance, texture, map);
        // Two more uploads than before: one from the second update and one from a pass that did
        // rewrite pixels.
        assertEquals(3, texture.uploads());
        byte blended = CivilMapColorBake.blendPackedMapByte(map.colors[0], (byte) 3, true);
        // Pixel 0 (band 3, edge) must equal the packed byte blended by the colour bake and then
        // turned into a colour.
        assertEquals(MapColor.getColorFromPackedId(blended), texture.getPixels().getPixelRGBA(0, 0));
        // Band 5 leaves pixel 1 as vanilla drew it, colour id 0 keeps pixel 2 at 0, and band 4
        // without an edge still changes pixel 3.
        assertEquals(vanilla, texture.getPixels().getPixelRGBA(1, 0));
        assertEquals(0, texture.getPixels().getPixelRGBA(2, 0));
        assertNotEquals(vanilla, texture.getPixels().getPixelRGBA(3, 0));
    }

    @Test
    void colorBakeKeepsColourIdZeroAndMovesTowardTheBandColour() {
        // Byte 1 is colour id 0 at shade 1; it maps to 0, and blending leaves the byte unchanged.
        assertEquals(0, CivilMapColorBake.rgbaForMapTexture((byte) 1));
        assertEquals(1, CivilMapColorBake.blendPackedMapByte((byte) 1, (byte) 3, true));
        byte snow = (byte) (8 << 2 | 2);
        assertEquals(0xFFFFFFFF, CivilMapColorBake.rgbaForMapTexture(snow));
        int high = CivilConfig.chunkBandColorHigh;
        // half is the squared distance to the high band colour for a non-edge blend and full for
        // an edge blend; each must be closer than plain white snow, with the edge blend closest.
        int half = distance(CivilMapColorBake.rgbaForMapTexture(CivilMapColorBake.blendPackedMapByte(snow, (byte) 3, false)), high);
        int full = distance(CivilMapColorBake.rgbaForMapTexture(CivilMapColorBake.blendPackedMapByte(snow, (byte) 3, true)), high);
        assertTrue(full < half && half < distance(0xFFFFFFFF, high));
        // An edge pixel takes the band colour at full weight, so its base no longer matters.
        assertEquals(CivilMapColorBake.blendPackedMapByte(snow, (byte) 3, true), CivilMapColorBake.blendPackedMapByte((byte) (29 << 2), (byte) 3, true));
    }

    /**
     * Squared RGB distance over the low three bytes; the top byte is ignored, so alpha plays no
     * part.
     */
    private static int distance(int a, int b) {
        int dr = (a >> 16 & 255) - (b >> 16 & 255);
        int dg = (a >> 8 & 255) - (b >> 8 & 255);
        int db = (a & 255) - (b & 255);
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Opens a private field by reflection, since the texture and data fields are not reachable
     * otherwise.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the mixin's injected method as it runs merged into the map instance, with the instance's fields. */
    private static void runTintPass(MapRenderer.MapInstance instance, DynamicTexture texture, MapItemSavedData map) throws Exception {
        // An empty anonymous subclass gives an instance to carry the copied fields; the injected
        // method runs on it as if merged into the map instance.
        CivilMapMoonlightClientMixin merged = new CivilMapMoonlightClientMixin() {};
        field(CivilMapMoonlightClientMixin.class, "texture").set(merged, texture);
        // The mixin's texture and data fields are filled from the instance so the pass reads the
        // same map and writes the same texture the test checks.
        field(CivilMapMoonlightClientMixin.class, "data").set(merged, field(MapRenderer.MapInstance.class, "data").get(instance));
        Method pass = CivilMapMoonlightClientMixin.class.getDeclaredMethod("civil$afterMapTextureReady", CallbackInfo.class);
        pass.setAccessible(true);
        // The callback is named for updateTexture and is not cancellable, as for an injection
        // after that method.
        pass.invoke(merged, new CallbackInfo("updateTexture", false));
    }
}
