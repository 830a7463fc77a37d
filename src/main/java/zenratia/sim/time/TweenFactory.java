package zenratia.sim.time;

import com.simsilica.lemur.anim.Tween;

/**
 *  Creates the tween between two scheduled values of a TweenSchedule.
 */
@FunctionalInterface
public interface TweenFactory<T> {

    /**
     *  Returns a Tween that goes from 'from' to 'to' over 'length' game seconds.
     *  Its getLength() is 'length'.
     */
    public Tween createTween( double length, T from, T to );
}
