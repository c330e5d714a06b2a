// Stand-in for Minecraft 1.20.1 (not the game): a kind of entity; the few vanilla ones that the host and tests use are registered as the game does.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<?> PLAYER = register("player");
    public static final EntityType<?> ZOMBIE = register("zombie");
    public static final EntityType<?> SKELETON = register("skeleton");
    public static final EntityType<?> ARROW = register("arrow");
    public static final EntityType<?> SNOWBALL = register("snowball");
    public static final EntityType<?> TRIDENT = register("trident");

    private static EntityType<?> register(String id) {
        return BuiltInRegistries.f_256780_.register(id, new EntityType<>());
    }
}
