// Stand-in for Minecraft 1.20.1 (not the game): the stand-in host's example. It starts the mod on the game
// folder run/, as Forge does, and plays two hits, printing each target's health before and after.
package net.minecraft.server;

import com.yourname.damageoverhaul.DamageOverhaul;
import java.nio.file.Path;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

public class ExampleGame {
    public static void main(String[] args) {
        FMLPaths.setGameDir(Path.of("run"));
        // Forge constructs the @Mod class itself at start; this host constructs it directly.
        new DamageOverhaul();

        Player player = new Player();
        player.setItemInHand(new ItemStack(Items.IRON_SWORD, 1), ItemStack.f_41583_);
        // LivingEntity is abstract in the game, but this stub lets the host create one directly.
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE);
        zombie.setArmor(2, new ItemStack(Items.IRON_CHESTPLATE, 1));
        zombie.setArmorValue(6);
        hit("player's iron sword -> zombie in an iron chestplate", zombie, new DamageSource("player", player, player), 6);

        ItemStack arrows = new ItemStack(Items.ARROW, 1);
        arrows.m_41663_(BuiltInRegistries.ENCHANTMENT.get(new ResourceLocation("damageoverhaul:pierce_projectile_strike")), 2);
        ListTag charged = new ListTag();
        charged.add(arrows.m_41739_(new CompoundTag()));
        ItemStack crossbow = new ItemStack(Items.CROSSBOW, 1);
        crossbow.m_41784_().m_128365_("ChargedProjectiles", charged);
        LivingEntity skeleton = new LivingEntity(EntityType.SKELETON);
        skeleton.setItemInHand(crossbow, ItemStack.f_41583_);
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW);
        arrow.m_5602_(skeleton);
        // Level is abstract in the game; this stub's add only posts EntityJoinLevelEvent and
        // reports whether the event was canceled.
        new Level().m_7967_(arrow);
        hit("skeleton's arrow (pierce projectile strike II) -> player", new Player(), new DamageSource("arrow", arrow, skeleton), 9);
    }

    private static void hit(String what, LivingEntity target, DamageSource source, float amount) {
        float before = target.m_21223_();
        target.m_6469_(source, amount);
        System.out.printf("%s: %.2f damage, health %.2f -> %.2f%n", what, amount, before, target.m_21223_());
    }
}
