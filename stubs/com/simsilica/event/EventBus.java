// Stand-in for the event bus EventBus (written from this project's callers; not the maker's library).
package com.simsilica.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 *  Hands published events to the listeners of their event type, on the
 *  publishing thread.
 */
public class EventBus {

    private static final Map<EventType<?>, List<Consumer<?>>> listeners = new ConcurrentHashMap<>();

    public static <T> void addListener( EventType<T> type, Consumer<T> listener ) {
        listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public static <T> void publish( EventType<T> type, T event ) {
        List<Consumer<?>> list = listeners.get(type);
        if( list == null ) {
            return;
        }
        for( Consumer<?> l : list ) {
            ((Consumer<T>)l).accept(event);
        }
    }
}
