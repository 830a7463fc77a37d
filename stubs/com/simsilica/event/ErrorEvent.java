// Stand-in for the event bus ErrorEvent (written from this project's callers; not the maker's library).
package com.simsilica.event;

/**
 *  Carries an error to EventBus listeners.
 */
public class ErrorEvent {

    public static final EventType<ErrorEvent> fatalError = new EventType<>("FatalError");

    private final Throwable error;

    public ErrorEvent( Throwable error ) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ErrorEvent[" + error + "]";
    }
}
