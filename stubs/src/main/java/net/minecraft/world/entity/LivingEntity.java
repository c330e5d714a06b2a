// Stand-in for Minecraft 1.20.1 (not the game): a mob or player with health, hands and armor; hurting it posts Forge's LivingHurtEvent.
package net.minecraft.world.entity;

import java.util.Arrays;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final RandomSource random = new RandomSource();
    private final ItemStack[] armor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private float health = 20;
    private float absorption;
    private int armorValue;

    public LivingEntity(EntityType<?> type) {
        super(type);
    }

    public void setItemInHand(ItemStack main, ItemStack off) {
        mainHand = main;
        offHand = off;
    }

    public void setArmor(int slot, ItemStack stack) {
        armor[slot] = stack;
    }

    public void setArmorValue(int armorValue) {
        this.armorValue = armorValue;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public ItemStack m_6298_(ItemStack weapon) {
        return ItemStack.f_41583_;
    }

    public Iterable<ItemStack> m_6168_() {
        return Arrays.asList(armor);
    }

    public int m_21230_() {
        return armorValue;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public float m_21223_() {
        return health;
    }

    /**
     * This stub fixes max health at 20, where the game reads the max health attribute.
     */
    public float m_21233_() {
        return 20;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(health, m_21233_()));
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float amount) {
        absorption = Math.max(0, amount);
    }

    public void m_5634_(float amount) {
        if (health > 0) {
            m_21153_(health + amount);
        }
    }

    /**
     * The game also rejects invulnerable targets and applies armor, protection enchantments and
     * absorption after this event; this stub subtracts the event's amount straight from health and
     * always returns true.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            m_21153_(health - event.getAmount());
        }
        return true;
    }
}
