/*
 * Builds a looping animation from values tied to points in a repeating interval. Each at call
 * appends an event. On first use the events become one sequence tween with one piece per gap, and
 * the last piece returns to the first value at the end of the interval. accept maps the total game
 * seconds into the interval by modulo and interpolates at that point. Changing the interval, the
 * factory or the events discards the cached tween so the next accept rebuilds it.
 */
package zenratia.sim.time;

import com.simsilica.lemur.anim.Tween;
import com.simsilica.lemur.anim.Tweens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import zenratia.world.WorldTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Interpolates a looping sequence of tweens between scheduled values
 *  based on the current world time.
 */
public class TweenSchedule<T> implements Consumer<WorldTime> {

     static Logger log = LoggerFactory.getLogger(TweenSchedule.class);
     
     private TimeInterval interval;
     private TweenFactory<T> tweenFactory;    
     private List<Event> eventList = new ArrayList<>();
     
     /**
      * Cached result of getMasterTween. It is null whenever the inputs have changed.
      */
     private Tween masterTween;

    public TweenSchedule() {
    }
    
    public TweenSchedule( TimeInterval interval, TweenFactory<T> tweenFactory ) {
        this.interval = interval;
        this.tweenFactory = tweenFactory;
    }
    
    public void setInterval( TimeInterval interval ) {
        this.interval = interval;
        this.masterTween = null; 
    }
    
    public TimeInterval getInterval() {
        return interval;
    }
    
    public void setTweenFactory( TweenFactory<T> tweenFactory ){
        this.tweenFactory = tweenFactory;
        this.masterTween = null;
    }
    
    public TweenFactory<T> getTweenFactory() {
        return tweenFactory;
    }

    @Override
    public void accept( WorldTime time ) {
        double gameSecs = time.getTotalGameSeconds();
        // Example: with a 86400 second interval, 90000 game seconds give 3600 seconds into the
        // loop.
        double intervalSecs = gameSecs % interval.getTotalSeconds();
        getMasterTween().interpolate(intervalSecs);
    }    

    public TweenSchedule<T> at( String time, T value ) {
        return at( TimeInterval.parseInterval(time), value );
    }
    /**
     * Events are used in the order added, with no sorting. Each tween length is the gap between
     * neighbouring events.
     */
    public TweenSchedule<T> at( TimeInterval time, T value ) {
        eventList.add(new Event(time, value));
        this.masterTween = null; 
        return this;
    }
    
    protected Tween getMasterTween() {
        if( masterTween != null )
            return masterTween;
        
        // Build it now.
        int count = eventList.size();
        if( count == 0 ) {
            throw new RuntimeException("No events scheduled.");
        }
        
        Event start = eventList.get(0);
        // The sequence always starts at interval time zero, so the first event must be at zero or
        // the values would be shifted.
        if( start.time.getTotalSeconds() > 0 ) {
            throw new RuntimeException("No 0 starting event.");
        }
        
        // Loop back to the starting value at the end of the interval
        List<Event> loop = new ArrayList<>(eventList);
        // A closing event at the full interval gives count + 1 points and so count gaps.
        loop.add(new Event(interval, start.value));
         
        Tween[] tweens = new Tween[count];
        if( log.isTraceEnabled() ) {
            log.trace("count:" + count);
        }
        for( int i = 0; i < count; i++ ) {
            Event last = loop.get(i);
            Event current = loop.get(i+1);
            
            // Example: events at 0 and 21600 in a 86400 interval give lengths 21600 and 64800.
            long length = current.time.getTotalSeconds() - last.time.getTotalSeconds();
            if( log.isTraceEnabled() ) {
                log.trace("[" + i + "] length:" + length 
                            + "  last:" + last.value 
                            + "  current:" + current.value ); 
            }
            
            tweens[i] = tweenFactory.createTween(length, last.value, current.value);

            if( log.isTraceEnabled() ) {
                log.trace("    tween:" + tweens[i]);
            }
        }
        
        // The pieces play back to back, so the sequence's total length equals the interval.
        this.masterTween = Tweens.sequence(tweens);
        
        return masterTween;
    }
 
    private class Event {
        private TimeInterval time;
        private T value;
        
        public Event( TimeInterval time, T value ) {
            this.time = time;
            this.value = value;
        }
    }   
}
