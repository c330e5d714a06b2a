// Stand-in for Forge 47 (not Forge): Forge's view of the game's registries.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.enchantment.Enchantment;

public class ForgeRegistries {
    public static final Registry<Enchantment> ENCHANTMENTS = BuiltInRegistries.ENCHANTMENT;
}
