// Stand-in for Forge 47 (not Forge): an event bus; listeners whose parameter takes the event run by priority until one cancels it.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IEventBus {
    private record Listener(Object target, Method method, EventPriority priority) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null && method.getParameterCount() == 1) {
                listeners.add(new Listener(target, method, subscribe.priority()));
            }
        }
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    public boolean post(Event event) {
        for (Listener listener : listeners) {
            // Once canceled, every later listener is skipped here, where Forge still calls
            // listeners marked receiveCanceled, an option this stub's annotation lacks.
            if (event.isCanceled() || !listener.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                listener.method.invoke(listener.target, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
