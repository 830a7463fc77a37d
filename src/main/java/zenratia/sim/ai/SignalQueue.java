package zenratia.sim.ai;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  Signals in arrival order. Safe to add to from any thread.
 */
public class SignalQueue {

    /**
     * ConcurrentLinkedQueue refuses null, so a null from poll always means the queue was empty.
     */
    private final Queue<Signal> signals = new ConcurrentLinkedQueue<>();

    public void add( Signal signal ) {
        signals.add(signal);
    }

    public boolean isEmpty() {
        return signals.isEmpty();
    }

    /**
     * Returns the oldest signal and removes it, or null when empty.
     */
    public Signal poll() {
        return signals.poll();
    }
}
