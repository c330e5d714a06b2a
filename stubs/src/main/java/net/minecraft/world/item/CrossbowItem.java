// Stand-in for Minecraft 1.20.1 (not the game): the crossbow; its charged ammo is the list ChargedProjectiles of saved stacks in its tag.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
}
