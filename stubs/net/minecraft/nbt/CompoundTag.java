// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag: named values; a missing or mistyped value reads as empty. */
public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, value);
    }

    public void put(String key, Tag value) {
        tags.put(key, value);
    }

    /**
     * Only putInt values read back here; Minecraft converts any numeric tag.
     */
    public int getInt(String key) {
        return tags.get(key) instanceof Integer v ? v : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof Long v ? v : 0L;
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof Byte v ? v : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof String v ? v : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof byte[] v ? v : new byte[0];
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || typeOf(list.get(0)) == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public boolean contains(String key, int type) {
        return typeOf(tags.get(key)) == type;
    }

    /**
     * Only byte arrays and compounds get a type id here, so contains and getList miss other types,
     * unlike Minecraft.
     */
    private static int typeOf(Object value) {
        if (value instanceof byte[]) {
            return TAG_BYTE_ARRAY;
        }
        return value instanceof CompoundTag ? TAG_COMPOUND : value == null ? 0 : -1;
    }
}
