// Stand-in for the game system SimTime clock (written from this project's callers; not the maker's library).
package com.simsilica.sim;

import com.google.common.base.MoreObjects;

/**
 *  The step clock of a GameSystemManager: sim time in nanoseconds, advanced
 *  by the real time that passes between update() calls.
 */
public class SimTime {

    private long time;
    private double tpf;
    private long frame;
    private long lastReal;
    private boolean reset = true;

    public SimTime() {
    }

    /**
     *  Advances the time by the real nanoseconds since the previous update.
     *  The first update after construction or setCurrentTime() advances by 0.
     */
    public void update( long realNanos ) {
        long delta = reset ? 0 : realNanos - lastReal;
        reset = false;
        lastReal = realNanos;
        time += delta;
        tpf = delta / 1_000_000_000.0;
        frame++;
    }

    /**
     *  Sets the current sim time in nanoseconds, so time goes on from there.
     */
    public void setCurrentTime( long time ) {
        this.time = time;
        this.reset = true;
    }

    /**
     *  The current sim time in nanoseconds.
     */
    public long getTime() {
        return time;
    }

    /**
     *  The seconds of the last step.
     */
    public double getTpf() {
        return tpf;
    }

    /**
     *  The number of updates so far.
     */
    public long getFrame() {
        return frame;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("time", time)
                .add("tpf", tpf)
                .add("frame", frame)
                .toString();
    }
}
