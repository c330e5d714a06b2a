// Stand-in for Forge 47 (not Forge): listener order, HIGHEST first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
