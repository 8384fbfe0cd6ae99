// Stand-in (stubs/): plain stand-in of NeoForge's event bus implementation for the ultimateultimateaddon host; not the real class.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/** Plain synchronous bus: listeners in registration order, matched by the event's class hierarchy. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, e -> listener.accept((T) e)));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterCount() != 1
                        || Modifier.isStatic(m.getModifiers()) != isClass
                        || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    continue;
                }
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                listeners.add(new Listener(m.getParameterTypes()[0], e -> invoke(m, receiver, e)));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            // Once a listener cancels the event, the loop ends, so no later listener sees it.
            // NeoForge still calls listeners that are registered to receive canceled events, and
            // it orders listeners by priority, while this stub uses registration order alone.
            if (event instanceof ICancellableEvent c && c.isCanceled()) {
                break;
            }
            if (l.type().isInstance(event)) {
                l.action().accept(event);
            }
        }
        return event;
    }
}
