// Stand-in for Minecraft 1.20.1 (not the game): the few vanilla items that the host and tests use, registered as the game does.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    public static final Item IRON_SWORD = BuiltInRegistries.f_257033_.register("iron_sword", new Item());
    public static final Item IRON_CHESTPLATE = BuiltInRegistries.f_257033_.register("iron_chestplate", new Item());
    public static final Item BOW = BuiltInRegistries.f_257033_.register("bow", new BowItem());
    public static final Item CROSSBOW = BuiltInRegistries.f_257033_.register("crossbow", new CrossbowItem());
    public static final Item ARROW = BuiltInRegistries.f_257033_.register("arrow", new ArrowItem());
    public static final Item SNOWBALL = BuiltInRegistries.f_257033_.register("snowball", new Item());
}
