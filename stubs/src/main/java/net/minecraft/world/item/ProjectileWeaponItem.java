// Stand-in for Minecraft 1.20.1 (not the game): a weapon that shoots ammo.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
}
