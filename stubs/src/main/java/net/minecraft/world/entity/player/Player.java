// Stand-in for Minecraft 1.20.1 (not the game): a player, whose bow or crossbow shoots the first ammo in its inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    public Player() {
        super(EntityType.PLAYER);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_6298_(ItemStack weapon) {
        if (weapon.m_41720_() instanceof ProjectileWeaponItem) {
            for (int i = 0; i < inventory.m_6643_(); i++) {
                if (inventory.m_8020_(i).m_41720_() instanceof ArrowItem) {
                    return inventory.m_8020_(i);
                }
            }
        }
        return ItemStack.f_41583_;
    }
}
