// Stand-in for Minecraft 1.20.1 (not the game): the game's registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public class BuiltInRegistries {
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    public static final Registry<Item> f_257033_ = new Registry<>();
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>();
}
