package zenratia.world;

/**
 *  Interface through which the calendar and time of
 *  day are derived.
 */
public interface WorldTimeSource {
    
    /**
     * WorldTime's matching method returns nanoseconds with the base offset included.
     */
    long getSimTime();
    
    /**
     *  Returns the time in game seconds.  One game
     *  second is represented by some number of real
     *  seconds.
     */
    double getTotalGameSeconds();
    
    double getTotalGameMinutes();
    
}
