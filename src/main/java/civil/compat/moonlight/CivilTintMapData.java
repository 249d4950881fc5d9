/*
 * Keeps a band byte and an edge byte for each pixel of a 128×128 map, 16384 of each, at index mapX
 * + mapY * 128. It is registered as Moonlight custom map data. State is saved to NBT as two byte
 * arrays plus a schema number. Sync sends both full arrays through PATCH_CODEC whenever a
 * tracker's Dirty counter is set. Every band starts at 5 and every edge at 0.
 */
package civil.compat.moonlight;

import java.util.Arrays;

import net.mehvahdjukaar.moonlight.api.map.CustomMapData;
import net.mehvahdjukaar.moonlight.api.map.MapDataRegistry;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * 128×128 施工图色带与边缘数据的 Moonlight {@link CustomMapData}。
 */
public final class CivilTintMapData implements CustomMapData<CivilTintMapData.Dirty, CivilTintMapData.TintPatch> {
    /**
     * Null until registerType runs; after that getType and tintType() return it.
     */
    private static CustomMapData.Type<TintPatch, CivilTintMapData> tintType;
    private static final String TAG_SCHEMA = "CvSchema";
    private static final String TAG_BANDS = "Bands";
    private static final String TAG_EDGES = "Edges";
    private static final int PIXELS = 16384;

    public record TintPatch(byte[] bands, byte[] edges) {}

    /**
     * Decode always reads PIXELS bytes of bands and then PIXELS bytes of edges, so encode must
     * write them in the same order.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, TintPatch> PATCH_CODEC = new StreamCodec<>() {
        @Override
        public TintPatch decode(RegistryFriendlyByteBuf buf) {
            byte[] b = new byte[PIXELS];
            byte[] e = new byte[PIXELS];
            buf.readBytes(b);
            buf.readBytes(e);
            return new TintPatch(b, e);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, TintPatch patch) {
            buf.writeBytes(patch.bands());
            buf.writeBytes(patch.edges());
        }
    };

    private final byte[] bands = new byte[PIXELS];
    private final byte[] edges = new byte[PIXELS];

    public CivilTintMapData() {
        // 5 is also the value bandAt returns for out-of-range pixels.
        Arrays.fill(bands, (byte) 5);
    }

    public static void registerType() {
        // A repeated call keeps the first registration.
        if (tintType != null) {
            return;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("civil", "civil_map_tint");
        tintType = MapDataRegistry.registerCustomMapSavedData(id, CivilTintMapData::new, PATCH_CODEC);
    }

    public static CustomMapData.Type<TintPatch, CivilTintMapData> tintType() {
        return tintType;
    }

    public Type<TintPatch, ?> getType() {
        return tintType;
    }

    public boolean persistOnCopyOrLock() {
        return true;
    }

    public boolean persistOnRescale() {
        return false;
    }

    @Override
    public Dirty createDirtyCounter() {
        // One counter for each player that tracks the map, so one player's update leaves the others dirty.
        return new Dirty();
    }

    /**
     * An array missing from the tag, or of the wrong length, is ignored and the current contents
     * stay. CvSchema is not read.
     */
    public void load(CompoundTag tag, HolderLookup.Provider levelRegistry) {
        if (tag.contains(TAG_BANDS, Tag.TAG_BYTE_ARRAY)) {
            byte[] loaded = tag.getByteArray(TAG_BANDS);
            if (loaded.length == PIXELS) {
                System.arraycopy(loaded, 0, bands, 0, PIXELS);
            }
        }
        if (tag.contains(TAG_EDGES, Tag.TAG_BYTE_ARRAY)) {
            byte[] loaded = tag.getByteArray(TAG_EDGES);
            if (loaded.length == PIXELS) {
                System.arraycopy(loaded, 0, edges, 0, PIXELS);
            }
        }
    }

    public void save(CompoundTag tag, HolderLookup.Provider levelRegistry) {
        tag.putInt(TAG_SCHEMA, CivilMapTintMoonlightSpi.SCHEMA_VERSION);
        // The arrays are cloned so the tag does not share storage with the live arrays.
        tag.putByteArray(TAG_BANDS, bands.clone());
        tag.putByteArray(TAG_EDGES, edges.clone());
    }

    @Override
    public TintPatch createUpdatePatch(Dirty dirtyCounter) {
        // A clean counter yields empty arrays. applyUpdatePatch rejects any patch whose length is
        // not PIXELS, so an empty patch changes nothing on the receiving side.
        if (!dirtyCounter.isDirty()) {
            return new TintPatch(new byte[0], new byte[0]);
        }
        // The counter is cleared before the snapshot is returned, so the next call sends nothing
        // until markDirty runs again.
        dirtyCounter.clearDirty();
        return new TintPatch(bands.clone(), edges.clone());
    }

    @Override
    public void applyUpdatePatch(TintPatch patch) {
        // A patch is applied only when both arrays are full size; otherwise neither array is
        // touched.
        if (patch.bands().length != PIXELS || patch.edges().length != PIXELS) {
            return;
        }
        System.arraycopy(patch.bands(), 0, bands, 0, PIXELS);
        System.arraycopy(patch.edges(), 0, edges, 0, PIXELS);
    }

    /** 按 mapX + mapY * 128 的扁平索引记录像素。 */
    public void recordPixel(int mapX, int mapY, byte band, boolean edge) {
        // For example, mapX 3 and mapY 2 give index 259. Only the flat index is bounds-checked,
        // not each axis.
        int i = mapX + mapY * 128;
        if (i < 0 || i >= PIXELS) {
            return;
        }
        bands[i] = band;
        edges[i] = edge ? (byte) 1 : (byte) 0;
    }

    public void markDirtyOn(MapItemSavedData data) {
        // Passes Dirty::markDirty to Moonlight's setDirty for this map data.
        setDirty(data, Dirty::markDirty);
    }

    public byte bandAt(int mapX, int mapY) {
        int i = mapX + mapY * 128;
        if (i < 0 || i >= PIXELS) {
            return (byte) 5;
        }
        return bands[i];
    }

    public boolean edgeAt(int mapX, int mapY) {
        int i = mapX + mapY * 128;
        if (i < 0 || i >= PIXELS) {
            return false;
        }
        return edges[i] != 0;
    }

    public static final class Dirty implements DirtyCounter {
        /**
         * Starts dirty, so the first patch for a new tracker carries the full data.
         */
        private boolean dirty = true;

        public void markDirty() {
            dirty = true;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void clearDirty() {
            dirty = false;
        }
    }
}
