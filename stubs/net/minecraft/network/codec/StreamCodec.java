// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back. */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(value, buf);
            }
        };
    }
}
