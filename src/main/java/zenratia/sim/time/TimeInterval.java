package zenratia.sim.time;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  A span of game seconds, written in the clock's "H:MM" form:
 *  "0:00" is 0, "6:00" is 21600 and "24:00" is 86400.
 */
public class TimeInterval {

    /**
     * The whole string must match, and minutes take exactly two digits, so "6:5" is rejected.
     */
    private static final Pattern INTERVAL_PATTERN = Pattern.compile("(\\d+):(\\d{2})");

    private long totalSeconds;

    public TimeInterval( long totalSeconds ) {
        this.totalSeconds = totalSeconds;
    }

    /**
     *  Reads "H:MM" as hours and minutes of game time.
     */
    public static TimeInterval parseInterval( String s ) {
        Matcher m = INTERVAL_PATTERN.matcher(s);
        if( !m.matches() ) {
            throw new IllegalArgumentException("Invalid time interval format:" + s);
        }
        long hours = Long.parseLong(m.group(1));
        long minutes = Long.parseLong(m.group(2));
        // Minutes above 59 are accepted: "1:75" gives 8100 seconds.
        return new TimeInterval((hours * 60 + minutes) * 60);
    }

    public long getTotalSeconds() {
        return totalSeconds;
    }

    @Override
    public String toString() {
        // Leftover seconds are dropped: 90 prints "0:01".
        long minutes = totalSeconds / 60;
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }
}
