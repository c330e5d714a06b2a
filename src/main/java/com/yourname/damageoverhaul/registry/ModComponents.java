package com.yourname.damageoverhaul.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Data that a single stack carries in its NBT tag. */
public class ModComponents {

    private static final String DAMAGE_DISTRIBUTION = "DamageDistribution";

    /** The stack's own distribution (type → ratio), or null when it has none. */
    public static Map<String, Float> getDamageDistribution(ItemStack stack) {
        CompoundTag tag = stack == null || stack.m_41619_() ? null : stack.m_41783_();
        if (tag == null || !tag.m_128425_(DAMAGE_DISTRIBUTION, 10)) {
            return null;
        }
        CompoundTag distribution = tag.m_128469_(DAMAGE_DISTRIBUTION);
        Map<String, Float> result = new LinkedHashMap<>();
        for (String type : distribution.m_128431_()) {
            result.put(type, distribution.m_128457_(type));
        }
        return result;
    }
}
