// Stand-in for Minecraft 1.20.1 (not the game): ammo for bows and crossbows.
package net.minecraft.world.item;

public class ArrowItem extends Item {
}
