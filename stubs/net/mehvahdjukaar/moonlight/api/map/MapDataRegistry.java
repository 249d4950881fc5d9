// Stand-in for Moonlight, not its code: see the class comment.
package net.mehvahdjukaar.moonlight.api.map;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Moonlight's MapDataRegistry: custom map data types by id; an id registers once. */
public final class MapDataRegistry {
    private static final Map<ResourceLocation, CustomMapData.Type<?, ?>> TYPES = new HashMap<>();

    private MapDataRegistry() {}

    public static <P, T extends CustomMapData<?, P>> CustomMapData.Type<P, T> registerCustomMapSavedData(
            ResourceLocation id, Supplier<T> factory, StreamCodec<RegistryFriendlyByteBuf, P> patchCodec) {
        CustomMapData.Type<P, T> type = new CustomMapData.Type<>(factory, patchCodec);
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalStateException("Duplicate custom map data type " + id);
        }
        return type;
    }
}
