/*
 * Registers twelve enchantments, one of each of three kinds for each damage type, through a
 * DeferredRegister, and keeps their RegistryObjects in per-kind maps keyed by type. The static
 * block fills the register when the class is first used, which happens through DamageOverhaul's
 * access to ENCHANTMENTS before it hands the register to the mod event bus. The helpers read those
 * maps to inspect stacks.
 */
package com.yourname.damageoverhaul.registry;

import com.yourname.damageoverhaul.DamageOverhaul;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEnchantments {

    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
        DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, DamageOverhaul.MOD_ID);

    /**
     * Adding a name here registers its three enchantments, and this order sets the iteration order
     * of the maps.
     */
    public static final List<String> DAMAGE_TYPES = List.of("slash", "pierce", "blunt", "fire");

    // 武器属伤附魔：<type>_strike
    public static final Map<String, RegistryObject<DamageTypeStrikeEnchantment>> STRIKE_ENCHANTMENTS = new LinkedHashMap<>();
    // 弹药射弹属伤附魔：<type>_projectile_strike
    public static final Map<String, RegistryObject<DamageTypeProjectileStrikeEnchantment>> PROJECTILE_STRIKE_ENCHANTMENTS = new LinkedHashMap<>();
    // 盔甲属伤保护附魔：<type>_protection
    public static final Map<String, RegistryObject<DamageTypeProtectionEnchantment>> PROTECTION_ENCHANTMENTS = new LinkedHashMap<>();

    static {
        for (String type : DAMAGE_TYPES) {
            // This gives ids such as damageoverhaul:slash_strike,
            // damageoverhaul:slash_projectile_strike and damageoverhaul:slash_protection.
            STRIKE_ENCHANTMENTS.put(type, ENCHANTMENTS.register(type + "_strike", DamageTypeStrikeEnchantment::new));
            PROJECTILE_STRIKE_ENCHANTMENTS.put(type, ENCHANTMENTS.register(type + "_projectile_strike", DamageTypeProjectileStrikeEnchantment::new));
            PROTECTION_ENCHANTMENTS.put(type, ENCHANTMENTS.register(type + "_protection", DamageTypeProtectionEnchantment::new));
        }
    }

    /**
     * Every kind inherits 3 from this override, and none of the subclasses changes it.
     */
    public static class DamageTypeEnchantment extends Enchantment {
        @Override
        public int m_6586_() {
            return 3;
        }
    }

    /** Weapons: adds getRatioPerLevel() × level to its type's ratio. */
    public static class DamageTypeStrikeEnchantment extends DamageTypeEnchantment {
        public float getRatioPerLevel() {
            // Level 3 adds 0.3, so in the tests the iron sword's configured slash 0.5 becomes 0.8.
            return 0.1f;
        }
    }

    /** Ammo: adds the configured projectileStrikeBonusLevels for its level to the projectile's type. */
    public static class DamageTypeProjectileStrikeEnchantment extends DamageTypeEnchantment {
    }

    /** Armor: getResistancePerLevel() × level percent resistance against its type. */
    public static class DamageTypeProtectionEnchantment extends DamageTypeEnchantment {
        public float getResistancePerLevel() {
            // Level 2 gives 10 percent, the 0.9 factor in the test's chestplate case.
            return 5f;
        }
    }

    /** How many projectile strike enchantments the stack carries; 0 for null or empty. */
    public static int countProjectileStrikeEnchantments(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        // Counts how many of the four types appear, from 0 to 4, whatever their levels; a pierce
        // II arrow counts 1.
        return (int) PROJECTILE_STRIKE_ENCHANTMENTS.values().stream()
            .filter(ench -> enchantments.containsKey(ench.orElse(null)))
            .count();
    }

    /** A non-empty stack of ammo. */
    public static boolean isPureProjectileItem(ItemStack stack) {
        // Only ArrowItem stacks count, so an enchanted snowball stack answers false even though
        // the tests use it as thrown ammo.
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof ArrowItem;
    }
}
