// Stand-in for Minecraft 1.20.1 (not the game): a namespaced id, "minecraft" where none is given.
package net.minecraft.resources;

public class ResourceLocation {
    private final String id;

    public ResourceLocation(String id) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
