// Stand-in for Minecraft 1.20.1 (not the game): a thrown item (snowball, egg, ...).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public class ThrowableItemProjectile extends Projectile {
    private final ItemStack item;

    public ThrowableItemProjectile(EntityType<?> type, ItemStack item) {
        super(type);
        this.item = item;
    }

    public ItemStack m_7846_() {
        return item;
    }
}
