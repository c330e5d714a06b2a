// Stand-in for Minecraft 1.20.1 (not the game): reads a stack's enchantments.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        // This stub reads only Enchantments, where the game reads StoredEnchantments for enchanted
        // books.
        CompoundTag tag = stack.m_41783_();
        ListTag list = tag == null ? new ListTag() : tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.get(new ResourceLocation(entry.m_128461_("id")));
            if (enchantment != null) {
                enchantments.put(enchantment, entry.m_128451_("lvl"));
            }
        }
        return enchantments;
    }
}
