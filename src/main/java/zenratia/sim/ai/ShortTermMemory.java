package zenratia.sim.ai;

import java.util.HashMap;
import java.util.Map;

/**
 *  Values remembered until an expiry time (in brain time). A value counts as
 *  forgotten once the brain time passes its expiry; expired entries are
 *  purged at most once per sweep interval.
 */
public class ShortTermMemory {

    private final double sweepInterval;
    private final Map<Object, Double> entries = new HashMap<>();
    private double time;
    /**
     * Starts at 0, so the first update always sweeps.
     */
    private double nextSweep;

    public ShortTermMemory( double sweepInterval ) {
        this.sweepInterval = sweepInterval;
    }

    /**
     * Remembers the value until expireAt. Returns true if it was not in
     * memory, false if it was and has just been refreshed.
     */
    public boolean add( Object value, double expireAt ) {
        // A value past its expiry but not yet swept counts as unknown, so adding it again returns
        // true.
        boolean known = contains(value);
        entries.put(value, expireAt);
        return !known;
    }

    /**
     * Sets a remembered value's expiry; returns false (and adds nothing) if
     * the value is not in memory.
     */
    public boolean updateIfExists( Object value, double expireAt ) {
        if( !contains(value) ) {
            return false;
        }
        entries.put(value, expireAt);
        return true;
    }

    public boolean contains( Object value ) {
        Double expireAt = entries.get(value);
        // The check is inclusive: a value expiring at exactly the current time is still
        // remembered.
        return expireAt != null && expireAt >= time;
    }

    /**
     * Moves the memory to the brain time: values with expireAt < time are
     * forgotten.
     */
    public void update( double time, double step ) {
        this.time = time;
        if( time < nextSweep ) {
            return;
        }
        nextSweep = time + sweepInterval;
        entries.values().removeIf(expireAt -> expireAt < time);
    }
}
