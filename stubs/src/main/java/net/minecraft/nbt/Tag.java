// Stand-in for Minecraft 1.20.1 (not the game): a value of NBT data.
package net.minecraft.nbt;

public interface Tag {
}
