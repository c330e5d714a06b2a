// Stand-in for Minecraft 1.20.1 (not the game): a projectile and its shooter.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<?> type) {
        super(type);
    }

    public Entity m_19749_() {
        return owner;
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }
}
