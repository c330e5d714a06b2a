// Stand-in for Forge 47 (not Forge): a mod's entries, registered under its id when the register is handed the mod event bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modid;
    private final List<Runnable> entries = new ArrayList<>();

    private DeferredRegister(Registry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>();
        entries.add(() -> object.value = registry.register(modid + ":" + name, supplier.get()));
        return object;
    }

    /**
     * This stub ignores the bus and registers every entry at once, where Forge registers them when
     * the mod bus fires RegisterEvent.
     */
    public void register(IEventBus bus) {
        entries.forEach(Runnable::run);
    }
}
