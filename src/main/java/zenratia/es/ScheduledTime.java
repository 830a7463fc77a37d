/*
 * Recurring schedule component that stores the next due sim time and the repeat interval, both as
 * longs. nextTime and nextTimeAfter return new components advanced by whole intervals. The public
 * constructor takes WorldTime values and stores their sim times.
 */
package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

import zenratia.world.WorldTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Holds the simulation time of a scheduled time event.
 */
public class ScheduledTime implements EntityComponent, PersistentComponent {

    /**
     * Action name constant for scheduled-time events; nothing in this class reads it.
     */
    public static final String ACTION = "onScheduledTime";
    
    static Logger log = LoggerFactory.getLogger(ScheduledTime.class);

    private long atTime;
    private long interval;

    private ScheduledTime() {
    }
    
    protected ScheduledTime( long atTime, long interval ) {
        this.atTime = atTime;
        this.interval = interval;
    }

    public ScheduledTime( WorldTime atTime, WorldTime interval ) {
        this( atTime.getSimTime(), interval.getSimTime() );
    }
 
    public ScheduledTime nextTime() {
        // Advances by exactly one interval even if that time has already passed.
        return new ScheduledTime( atTime + interval, interval );
    }
 
    /**
     * Steps forward by whole intervals until the time is no longer before now, so the interval
     * must be positive for the loop to end. For example, with atTime 100, interval 30 and now 170,
     * the time goes 130, 160, 190 and 190 is returned. If now were 160, 160 itself would be
     * returned, because the loop stops once next equals now.
     */
    public ScheduledTime nextTimeAfter( long now ) {
        long next = atTime + interval;
        while( next < now ) {
            next += interval;
        }
        return new ScheduledTime( next, interval );
    }
 
    public long getAtTime() {
        return atTime;
    }
 
    public long getInterval() {
        return interval;
    }
     
    @Override
    public String toString() {
        return "ScheduledTime[atTime:" + atTime + ", interval:" + interval + "]";
    }
}
