/*
 * Checks the WorldTime calendar. It covers parsing the short and full forms, field getters,
 * setters that keep real time and shift the base offset instead, adding two times, and strings
 * that parsing rejects.
 */
package zenratia.world;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.world.WorldTime.parseWorldTime;

class WorldTimeTest {

    @Test
    void calendarReadsWritesAndMovesTimes() {
        // With no month given, the month defaults to 1.
        assertEquals("003/1/05 14:30", parseWorldTime("3/05 14:30").asFullString());
        assertEquals("000/1/05 06:07", parseWorldTime("5 6:07").asFullString());
        assertEquals("000/1/01 00:00", new WorldTime().asFullString());

        WorldTime t = parseWorldTime("12/3/27 13:45");
        assertEquals("012/3/27 13:45", t.asFullString());
        // day 12 * 112 + 2 * 28 + 26 = 1426 of the 25-day moon cycle
        assertArrayEquals(new int[] { 12, 2, 26, 13, 45, 1 }, new int[] { t.getYear(), t.getMonth(),
                          t.getDay(), t.getHour(), t.getMinute(), t.getMoonPhase() });

        long real = t.getRealTimeNanos();
        t.setYear(2);
        assertEquals("002/3/27 13:45", t.asFullString());
        t.setMonth(0);
        t.setDay(0);
        t.setHour(1);
        t.setMinute(2);
        assertEquals("002/1/01 01:02", t.asFullString());
        // The setters leave real time alone and move the base offset, which becomes the sim time
        // of the new date minus the unchanged real time.
        assertEquals(real, t.getRealTimeNanos());
        assertEquals(parseWorldTime("2/1/01 1:02").getSimTime() - real, t.getBaseOffset());

        // 01:02 plus 0:58 makes 02:00. The added date's month 1 and day 2 add no months and one
        // day, so day 01 becomes 02, and year 2 plus 1 gives 3.
        assertEquals("003/1/02 02:00", t.add(parseWorldTime("1/1/02 0:58")).asFullString());

        // From the day count above, a year has 112 days in four months of 28, so month 12 is out
        // of range. "3:5" has a one-digit minute and "x 1:00" has no number before the time.
        for( String s : new String[] { "3:5", "x 1:00", "10/12/01 1:00" } ) {
            assertThrows(IllegalArgumentException.class, () -> parseWorldTime(s), s);
        }
    }
}
