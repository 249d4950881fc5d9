/*
 * Client-to-server payload, id "civil:chunk_band_sub", that carries a single boolean: whether this
 * client wants chunk band updates. The hub sends it only when its subscribed state flips, and on
 * the server applySubscribe adds or drops the player.
 */
package civil.compat.bandsync;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ChunkBandSubscribePayload implements CustomPacketPayload {
    public static final Type<ChunkBandSubscribePayload> ID = new Type<>(
        ResourceLocation.fromNamespaceAndPath("civil", "chunk_band_sub")
    );

    /**
     * The encoding is one boolean byte; encode and decode must stay symmetric.
     */
    public static final StreamCodec<FriendlyByteBuf, ChunkBandSubscribePayload> CODEC =
        StreamCodec.ofMember(ChunkBandSubscribePayload::encode, ChunkBandSubscribePayload::decode);

    private final boolean subscribed;

    public ChunkBandSubscribePayload(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean subscribed() {
        return subscribed;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static void encode(ChunkBandSubscribePayload payload, FriendlyByteBuf buf) {
        buf.writeBoolean(payload.subscribed);
    }

    private static ChunkBandSubscribePayload decode(FriendlyByteBuf buf) {
        return new ChunkBandSubscribePayload(buf.readBoolean());
    }
}
