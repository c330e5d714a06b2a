// Stand-in for Minecraft 1.20.1 (not the game): a player's 36 main slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * This stub gives 36, where the game's inventory also counts armor and offhand slots, giving
     * 41.
     */
    public int m_6643_() {
        return items.length;
    }

    public ItemStack m_8020_(int slot) {
        return items[slot];
    }
}
