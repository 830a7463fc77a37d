/*
 * Checks that TweenSchedule picks the two events around the time of day of a world time and drives
 * a tween between their values. The tween helper writes a linear value, from `from` to `to` over
 * its length, into the value field, and the assertions read that field. A schedule with no event
 * at time 0 has to throw.
 */
package zenratia.sim.time;

import com.simsilica.lemur.anim.Tween;

import org.junit.jupiter.api.Test;

import zenratia.world.WorldTime;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.world.WorldTime.parseWorldTime;

class TweenScheduleTest {

    private double value;

    private Tween tween( double length, double from, double to ) {
        return new Tween() {
            public double getLength() {
                return length;
            }

            public boolean interpolate( double t ) {
                // t is the time elapsed within the gap between two events, so t / length runs from
                // 0 to 1 across it.
                value = from + (to - from) * t / length;
                return t < length;
            }
        };
    }

    @Test
    void interpolatesBetweenTheEventsAroundTheTimeOfDay() {
        TweenSchedule<Double> schedule = new TweenSchedule<>(TimeInterval.parseInterval("24:00"), this::tween);
        schedule.at("0:00", 0.0).at("6:00", 10.0).at("12:00", 30.0).at("18:00", 20.0);
        String[] times = { "3:00", "15:00", "21:00", "1/2/03 9:00" };
        // 3:00 lies halfway between 0 and 10, so the value is 5. 21:00 lies halfway from 20 at
        // 18:00 to the wrap back to 0 at 0:00, so it is 10. "1/2/03 9:00" is 9:00 on a later day,
        // halfway between 10 and 30, so it is 20.
        double[] expected = { 5, 25, 10, 20 };
        for( int i = 0; i < times.length; i++ ) {
            schedule.accept(parseWorldTime(times[i]));
            assertEquals(expected[i], value, 1e-6, times[i]);
        }

        TweenSchedule<Double> noStart = new TweenSchedule<>(TimeInterval.parseInterval("24:00"), this::tween);
        noStart.at("6:00", 1.0);
        // With no event at the start of the interval there is nothing to interpolate from before
        // 6:00.
        RuntimeException e = assertThrows(RuntimeException.class, () -> noStart.accept(new WorldTime()));
        assertEquals("No 0 starting event.", e.getMessage());
    }
}
