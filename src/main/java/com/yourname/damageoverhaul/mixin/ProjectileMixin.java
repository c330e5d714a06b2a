package com.yourname.damageoverhaul.mixin;

import java.util.Map;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every projectile the damage distribution override that DamageHandler writes when it joins the
 * level and reads back on hit, by reflection through these two method names.
 */
@Mixin(Projectile.class)
public abstract class ProjectileMixin {

    @Unique
    private Map<String, Float> damageoverhaul$damageDistributionOverride;

    public Map<String, Float> damageoverhaul$getDamageDistributionOverride() {
        return damageoverhaul$damageDistributionOverride;
    }

    public void damageoverhaul$setDamageDistributionOverride(Map<String, Float> override) {
        damageoverhaul$damageDistributionOverride = override;
    }
}
