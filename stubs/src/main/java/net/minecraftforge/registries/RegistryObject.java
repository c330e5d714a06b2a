// Stand-in for Forge 47 (not Forge): an entry of a DeferredRegister, present once registered.
package net.minecraftforge.registries;

import java.util.Objects;

public class RegistryObject<T> {
    T value;

    public T get() {
        return Objects.requireNonNull(value, "Registry Object not present");
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
