/*
 * Server-to-client batch of chunk tint bands for one dimension. The wire form is a dimension id, a
 * VarInt count, then each entry's chunk x, chunk z and band byte. ChunkBandTintSync fills these
 * batches and splits them at MAX_ENTRIES_PER_PACKET.
 */
package civil.compat.bandsync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ChunkBandTintPayload implements CustomPacketPayload {
    public static final Type<ChunkBandTintPayload> ID = new Type<>(
        ResourceLocation.fromNamespaceAndPath("civil", "chunk_band_tint")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChunkBandTintPayload> CODEC =
        StreamCodec.ofMember(ChunkBandTintPayload::encode, ChunkBandTintPayload::decode);

    /**
     * The sender flushes a batch once it reaches this size, so one wave may span several packets.
     */
    public static final int MAX_ENTRIES_PER_PACKET = 256;

    private final String dimensionId;
    private final List<Entry> entries;

    public ChunkBandTintPayload(String dimensionId, List<Entry> entries) {
        this.dimensionId = dimensionId;
        // The list is stored as passed; the server passes an immutable copy from List.copyOf.
        this.entries = entries;
    }

    public String dimensionId() {
        return dimensionId;
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static void encode(ChunkBandTintPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeUtf(payload.dimensionId);
        // Each entry takes 9 bytes (two 4-byte ints plus one byte), so a full 256-entry batch is
        // 2304 bytes after the header.
        buf.writeVarInt(payload.entries.size());
        for (Entry e : payload.entries) {
            buf.writeInt(e.cx());
            buf.writeInt(e.cz());
            buf.writeByte(e.band());
        }
    }

    private static ChunkBandTintPayload decode(RegistryFriendlyByteBuf buf) {
        String dim = buf.readUtf();
        int n = buf.readVarInt();
        // The capacity comes straight from the received count before any entry is read.
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new Entry(buf.readInt(), buf.readInt(), buf.readByte()));
        }
        return new ChunkBandTintPayload(dim, list);
    }

    /**
     * cx and cz are chunk coordinates. band is the byte from
     * CivilMapTintLogic.computeTintForChunk.
     */
    public record Entry(int cx, int cz, byte band) {}
}
