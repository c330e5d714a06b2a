/*
 * Checks the damage rules end to end. startMod writes a config into a temporary game folder,
 * points FMLPaths at it and constructs DamageOverhaul once; each test then builds entities and
 * stacks, hits a target and compares the health left. Expected values are the starting health
 * minus the damage worked out from the configured distributions, resistances and enchantments.
 * ConfigLoader's state is static and shared by all tests, so a test that loads another file has to
 * restore this one.
 */
package com.yourname.damageoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.registry.ModEnchantments;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DamageOverhaulTest {

    private static Path GAME_DIR;

    /** The mod starts once, as Forge starts it, on a game folder holding the tests' config. */
    @BeforeAll
    static void startMod() throws IOException {
        GAME_DIR = Files.createTempDirectory("damageoverhaul-game");
        Files.createDirectories(GAME_DIR.resolve("config"));
        // Resistances here are percentages taken off that type. Zombie slash 25 leaves ×0.75, and
        // fire 150 leaves ×−0.5, so fire heals; armor slash 20 leaves ×0.8.
        Files.writeString(GAME_DIR.resolve("config/damageoverhaul.json"), """
            {
              "entityResistances": { "minecraft:zombie": { "modifiers": { "slash": 25, "fire": 150 } } },
              "armorResistances": { "minecraft:iron_chestplate": { "resistances": { "slash": 20 } } },
              "weaponDistributions": {
                "minecraft:iron_sword": { "damageDistribution": { "slash": 0.5, "pierce": 0.5 } },
                "minecraft:crossbow": { "damageDistribution": { "slash": 1 } }
              },
              "unarmedDistributions": { "minecraft:zombie": { "damageDistribution": { "slash": 1 } } },
              "projectileDistributions": { "minecraft:arrow": { "pierce": 1 } },
              "rangedDamageSources": {
                "minecraft:arrow": "projectile", "minecraft:snowball": "projectile", "minecraft:trident": "weapon"
              },
              "damageTypeMappings": { "lava": "fire" },
              "deflection": { "enabled": true, "affectedTypes": ["blunt"], "x": 2, "z": 1 },
              "projectileStrikeBonusLevels": { "2": 0.4 }
            }
            """);
        // This must come before the constructor, whose ConfigLoader.load() resolves the config
        // path from the game folder.
        FMLPaths.setGameDir(GAME_DIR);
        // Built once for the whole class, so every test shares the handler, the enchantments and
        // the static config.
        new DamageOverhaul();
    }

    private static LivingEntity holding(EntityType<?> type, ItemStack mainHand) {
        LivingEntity entity = type == EntityType.PLAYER ? new Player() : new LivingEntity(type);
        entity.setItemInHand(mainHand, ItemStack.f_41583_);
        return entity;
    }

    private static float hit(LivingEntity target, Entity direct, Entity attacker, float amount) {
        // Every hit here uses the "mob" id, which has no entry in damageTypeMappings, so only the
        // lava case goes through a mapping. The result is the target's health, which starts at 20
        // unless a test sets it lower.
        target.m_6469_(new DamageSource("mob", direct, attacker), amount);
        return target.m_21223_();
    }

    @Test
    void playerSwordAgainstResistingArmoredZombie() {
        LivingEntity player = holding(EntityType.PLAYER, new ItemStack(Items.IRON_SWORD, 1));
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE);
        ItemStack chestplate = new ItemStack(Items.IRON_CHESTPLATE, 1);
        chestplate.m_41663_(ModEnchantments.PROTECTION_ENCHANTMENTS.get("slash").get(), 2);
        zombie.setArmor(2, chestplate);

        // slash 4 × 0.75 (zombie) × 0.8 (chestplate) × 0.9 (protection 2) = 2.16, pierce 4
        assertEquals(20 - 6.16f, hit(zombie, player, player, 8), 1e-4);

        // Absorption hearts take the damage first.
        zombie.m_7911_(4);
        // Of the second 6.16, absorption takes 4 and health the other 2.16, so 11.68 remains.
        assertEquals(20 - 6.16f - 2.16f, hit(zombie, player, player, 8), 1e-4);
        assertEquals(0, zombie.m_6103_());
    }

    @Test
    void absentConfigGetsTheBundledDefault() throws Exception {
        Path gameDir = Files.createTempDirectory("damageoverhaul-fresh");
        // This sends the shared config location to an empty folder, so load() has to write the
        // default.
        FMLPaths.setGameDir(gameDir);
        try {
            ConfigLoader.load();
            byte[] bundled = ConfigLoader.class.getResourceAsStream("/damageoverhaul.json").readAllBytes();
            assertEquals(new String(bundled), Files.readString(gameDir.resolve("config/damageoverhaul.json")));
            // These bundled values differ from the test config's 0.5/0.5, which shows that the
            // freshly written file was read.
            assertEquals(Map.of("slash", 0.8f, "pierce", 0.2f),
                ConfigLoader.getWeaponDistribution(new ResourceLocation("minecraft:iron_sword")).damageDistribution);
        } finally {
            // Restores the test config for the other tests, since ConfigLoader's state is static;
            // without this they would run on the bundled values.
            FMLPaths.setGameDir(GAME_DIR);
            ConfigLoader.load();
        }
    }

    @Test
    void playerWeaponRules() {
        // A distribution stored on the stack wins over the configured one.
        ItemStack stored = new ItemStack(Items.IRON_SWORD, 1);
        CompoundTag distribution = new CompoundTag();
        distribution.m_128350_("pierce", 1f);
        // The tag object itself is stored, so later edits to it reach the stack the player holds.
        stored.m_41784_().m_128365_("DamageDistribution", distribution);
        LivingEntity player = holding(EntityType.PLAYER, stored);
        // Pierce 1 × 8 meets no pierce resistance, so all 8 lands: 20 − 8 = 12.
        assertEquals(12, hit(new LivingEntity(EntityType.ZOMBIE), player, player, 8), 1e-4);

        // Slash 3 with fire's 2 healing leaves a zombie at 2 health alive at 1.
        distribution.m_128350_("pierce", 0f);
        distribution.m_128350_("slash", 0.5f);
        distribution.m_128350_("fire", 0.5f);
        LivingEntity weak = new LivingEntity(EntityType.ZOMBIE);
        weak.m_21153_(2);
        assertEquals(1, hit(weak, player, player, 8), 1e-4);

        // Slash strike 3 adds 0.3 to slash: slash 8 × 0.75 + pierce 5 = 11.
        ItemStack strike = new ItemStack(Items.IRON_SWORD, 1);
        strike.m_41663_(ModEnchantments.STRIKE_ENCHANTMENTS.get("slash").get(), 3);
        player = holding(EntityType.PLAYER, strike);
        // The ratios 0.8 + 0.5 add up to 1.3, so 10 damage becomes 11.
        assertEquals(9, hit(new LivingEntity(EntityType.ZOMBIE), player, player, 10), 1e-4);
    }

    @Test
    void fallbacksWithoutAWeapon() {
        // Unarmed zombie: its configured slash 1.
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE);
        // The same unarmed zombie is both attacker and direct entity: slash 8 × 0.75 = 6, leaving
        // 14.
        assertEquals(14, hit(new LivingEntity(EntityType.ZOMBIE), zombie, zombie, 8), 1e-4);

        // Nothing configured for a bare skeleton: pure blunt, below the deflection threshold.
        LivingEntity skeleton = new LivingEntity(EntityType.SKELETON);
        // Pure blunt 5 lands whole with no skeleton resistance configured: 20 − 5 = 15.
        assertEquals(15, hit(new LivingEntity(EntityType.SKELETON), skeleton, skeleton, 5), 1e-4);

        // Lava maps to fire; the zombie's fire resistance 150 turns 4 damage into 2 healing.
        LivingEntity burning = new LivingEntity(EntityType.ZOMBIE);
        burning.m_21153_(10);
        burning.m_6469_(new DamageSource("lava", null, null), 4);
        // With no attacker or direct entity, the type comes only from the mapping: 10 + 2 = 12.
        assertEquals(12, burning.m_21223_(), 1e-4);

        // No distribution at all: the game's own damage stands.
        LivingEntity plain = new LivingEntity(EntityType.ZOMBIE);
        // "generic" has no mapping and there is no attacker, so the raw 3 applies: 20 − 3 = 17.
        plain.m_6469_(new DamageSource("generic", null, null), 3);
        assertEquals(17, plain.m_21223_(), 1e-4);
    }

    @Test
    void deflectionAtChanceOne() {
        // blunt 5 against armor 10: armor / damage = 2 = X, so the chance is (2 / 2) × Z = 1.
        LivingEntity skeleton = new LivingEntity(EntityType.SKELETON);
        LivingEntity target = new LivingEntity(EntityType.SKELETON);
        target.setArmorValue(10);
        // A chance of 1 makes the outcome independent of any random roll, so health stays at 20 on
        // every run.
        assertEquals(20, hit(target, skeleton, skeleton, 5), 1e-4);
    }

    @Test
    void rangedHitUsesProjectileOrWeaponDistribution() {
        LivingEntity skeleton = holding(EntityType.SKELETON, charged(new ItemStack(Items.ARROW, 1)));
        // Ammo without a projectile strike enchantment writes no override: the arrow's own pierce 1.
        assertEquals(10, shootAndHit(new AbstractArrow(EntityType.ARROW), skeleton), 1e-4);

        // The trident is configured as "weapon": the crossbow's slash 1 applies, 10 × 0.75.
        Projectile trident = new AbstractArrow(EntityType.TRIDENT);
        trident.m_5602_(skeleton);
        assertEquals(12.5f, hit(new LivingEntity(EntityType.ZOMBIE), trident, skeleton, 10), 1e-4);
    }

    private static ItemStack pierceStrikeArrow() {
        ItemStack arrow = new ItemStack(Items.ARROW, 1);
        // Level 2 picks the "2" entry of projectileStrikeBonusLevels, 0.4 pierce.
        arrow.m_41663_(ModEnchantments.PROJECTILE_STRIKE_ENCHANTMENTS.get("pierce").get(), 2);
        return arrow;
    }

    private static ItemStack charged(ItemStack ammo) {
        ListTag charged = new ListTag();
        charged.add(ammo.m_41739_(new CompoundTag()));
        ItemStack crossbow = new ItemStack(Items.CROSSBOW, 1);
        crossbow.m_41784_().m_128365_("ChargedProjectiles", charged);
        return crossbow;
    }

    /** The projectile joins the level, then hits a zombie for 10; answers the zombie's health. */
    private static float shootAndHit(Projectile projectile, LivingEntity shooter) {
        projectile.m_5602_(shooter);
        // The override is written when the projectile joins the level, so the shooter is set
        // first.
        new Level().m_7967_(projectile);
        return hit(new LivingEntity(EntityType.ZOMBIE), projectile, shooter, 10);
    }

    @Test
    void crossbowAmmoEnchantmentCarriesOntoItsArrow() {
        // The arrow's pierce 1 plus 0.4 for pierce projectile strike II.
        LivingEntity skeleton = holding(EntityType.SKELETON, charged(pierceStrikeArrow()));
        // 1.4 × 10 = 14 damage, which leaves 6.
        assertEquals(20 - 14, shootAndHit(new AbstractArrow(EntityType.ARROW), skeleton), 1e-4);
    }

    @Test
    void ammoSources() {
        // A thrown item is its own ammo; the snowball has no distribution of its own, only the bonus.
        ItemStack snowball = new ItemStack(Items.SNOWBALL, 1);
        snowball.m_41663_(ModEnchantments.PROJECTILE_STRIKE_ENCHANTMENTS.get("pierce").get(), 2);
        // The pierce bonus 0.4 × 10 gives 4 damage.
        assertEquals(20 - 4, shootAndHit(new ThrowableItemProjectile(EntityType.SNOWBALL, snowball), new Player()), 1e-4);

        // A bow's ammo from getProjectile.
        Player archer = new Player();
        archer.setItemInHand(new ItemStack(Items.BOW, 1), ItemStack.f_41583_);
        archer.m_150109_().setItem(5, pierceStrikeArrow());
        // The arrow in slot 5 gives pierce 1 + 0.4: 14 damage, 6 left.
        assertEquals(6, shootAndHit(new AbstractArrow(EntityType.ARROW), archer), 1e-4);

        // No weapon in hand: the first enchanted stack of the inventory.
        Player emptyHanded = new Player();
        emptyHanded.m_150109_().setItem(7, pierceStrikeArrow());
        // The same 14 damage, from the arrow found in slot 7.
        assertEquals(6, shootAndHit(new AbstractArrow(EntityType.ARROW), emptyHanded), 1e-4);
    }
}
