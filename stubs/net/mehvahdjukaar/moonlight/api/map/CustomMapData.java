// Stand-in for Moonlight, not its code: see the class comment.
package net.mehvahdjukaar.moonlight.api.map;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Stand-in for Moonlight's CustomMapData: data that a mod keeps on each map, saved with the map and
 * synced to each client that tracks the map as update patches whenever that client's dirty counter
 * says so.
 */
public interface CustomMapData<C extends CustomMapData.DirtyCounter, P> {
    Type<P, ?> getType();

    C createDirtyCounter();

    P createUpdatePatch(C dirtyCounter);

    void applyUpdatePatch(P patch);

    void load(CompoundTag tag, HolderLookup.Provider levelRegistry);

    void save(CompoundTag tag, HolderLookup.Provider levelRegistry);

    /** Marks this data's counters on the map dirty, one for each tracking client, so the next sync to each sends a patch. */
    @SuppressWarnings("unchecked")
    default void setDirty(MapItemSavedData data, Consumer<C> dirtySetter) {
        getType().counters(data).values().forEach(c -> dirtySetter.accept((C) c));
    }

    interface DirtyCounter {
        boolean isDirty();

        void clearDirty();
    }

    /** A registered type: the instance each expanded map carries, with a dirty counter for each client that tracks it. */
    final class Type<P, T extends CustomMapData<?, P>> {
        private final Supplier<T> factory;
        private final StreamCodec<RegistryFriendlyByteBuf, P> patchCodec;
        private final Map<MapItemSavedData, T> instances = new WeakHashMap<>();
        private final Map<MapItemSavedData, Map<MapItemSavedData, DirtyCounter>> counters = new WeakHashMap<>();

        Type(Supplier<T> factory, StreamCodec<RegistryFriendlyByteBuf, P> patchCodec) {
            this.factory = factory;
            this.patchCodec = patchCodec;
        }

        public T get(MapItemSavedData data) {
            if (!(data instanceof ExpandedMapData)) {
                return null;
            }
            return instances.computeIfAbsent(data, d -> factory.get());
        }

        /** The server map's counters by the client map that each tracking client holds. */
        Map<MapItemSavedData, DirtyCounter> counters(MapItemSavedData serverMap) {
            return counters.computeIfAbsent(serverMap, d -> new WeakHashMap<>());
        }

        /** Moonlight's sync: the server map's update patch, through the codec, applied to a client's map. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void sync(MapItemSavedData serverMap, MapItemSavedData clientMap) {
            DirtyCounter counter = counters(serverMap).computeIfAbsent(clientMap, c -> get(serverMap).createDirtyCounter());
            if (!counter.isDirty()) {
                return;
            }
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            patchCodec.encode(buf, (P) ((CustomMapData) get(serverMap)).createUpdatePatch(counter));
            get(clientMap).applyUpdatePatch(patchCodec.decode(buf));
        }
    }
}
