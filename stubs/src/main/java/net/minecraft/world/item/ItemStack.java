// Stand-in for Minecraft 1.20.1 (not the game): a stack of an item with its NBT tag.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = BuiltInRegistries.f_257033_.get(new ResourceLocation(saved.m_128461_("id")));
        ItemStack stack = item == null ? f_41583_ : new ItemStack(item, saved.m_128451_("Count"));
        if (stack != f_41583_ && saved.m_128425_("tag", 10)) {
            stack.tag = saved.m_128469_("tag");
        }
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag saved) {
        saved.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(item)));
        saved.m_128344_("Count", (byte) count);
        if (tag != null) {
            saved.m_128365_("tag", tag);
        }
        return saved;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public Item m_41720_() {
        return item;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /**
     * The game casts the level to a byte and stores it as a short tag, where this stub stores an
     * int.
     */
    public void m_41663_(Enchantment enchantment, int level) {
        if (!m_41784_().m_128425_("Enchantments", 9)) {
            tag.m_128365_("Enchantments", new ListTag());
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(BuiltInRegistries.ENCHANTMENT.m_7981_(enchantment)));
        entry.m_128405_("lvl", level);
        tag.m_128437_("Enchantments", 10).add(entry);
    }
}
