// Stand-in for the event bus EventType (written from this project's callers; not the maker's library).
package com.simsilica.event;

/**
 *  A named key of events of type T; compared by identity.
 */
public class EventType<T> {

    private final String name;

    public EventType( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "EventType[" + name + "]";
    }
}
