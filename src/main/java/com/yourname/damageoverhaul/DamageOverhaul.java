/*
 * Forge's entry point for the mod: constructing it reads the JSON config, hands the enchantment
 * registrations to the mod event bus and subscribes a DamageHandler to the game event bus, in that
 * order.
 */
package com.yourname.damageoverhaul;

import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.event.DamageHandler;
import com.yourname.damageoverhaul.registry.ModEnchantments;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DamageOverhaul.MOD_ID)
public class DamageOverhaul {

    public static final String MOD_ID = "damageoverhaul";

    public DamageOverhaul() {
        ConfigLoader.load();
        ModEnchantments.ENCHANTMENTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(new DamageHandler());
    }
}
