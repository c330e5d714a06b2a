// Stand-in for Minecraft 1.20.1 (not the game): named NBT values; numbers and strings are held as Java values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Tag types: 9 list, 10 compound. */
    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        return type == 9 ? value instanceof ListTag : type == 10 && value instanceof CompoundTag;
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    public void m_128365_(String key, Tag value) {
        values.put(key, value);
    }

    public void m_128344_(String key, byte value) {
        values.put(key, value);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public float m_128457_(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        // elementType is ignored here; the game answers an empty list when a non-empty list holds
        // another element type.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }
}
