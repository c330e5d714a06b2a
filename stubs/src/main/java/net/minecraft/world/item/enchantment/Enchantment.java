// Stand-in for Minecraft 1.20.1 (not the game): an enchantment.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public int m_6586_() {
        return 1;
    }
}
