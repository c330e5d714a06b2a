// Stand-in for Minecraft 1.20.1 (not the game): an arrow or bolt.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;

public class AbstractArrow extends Projectile {
    public AbstractArrow(EntityType<?> type) {
        super(type);
    }
}
