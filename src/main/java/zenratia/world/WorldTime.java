package zenratia.world;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Represents a TimeStamp within a global
 *  calendar system.
 */
public class WorldTime implements Cloneable, Comparable<WorldTime> { 

    static Logger log = LoggerFactory.getLogger(WorldTime.class);
    
    public static final long NANOS_PER_SECOND = 1000000000l;
    
    /**
     *  Every game second is 1/60th of a real second.
     */
    public static final double REAL_SECS_PER_GAME_SECOND = 1.0 / 60.0;
    
    /**
     *  Number of game seconds per real one.
     */
    public static final long GAME_SECONDS_PER_REAL_SEC = 60;

    /**
     *  Each game minute is a real second.
     */
    public static final long NANOS_PER_GAME_MINUTE = NANOS_PER_SECOND;
    
    /**
     * Nanos to game seconds: 1e9 nanos is one real second, which is 60 game seconds, so the factor
     * is 60 / 1e9.
     */
    private static final double TO_GAME_SECONDS = 1.0 / (NANOS_PER_SECOND * REAL_SECS_PER_GAME_SECOND);
    /**
     * Inverse of TO_GAME_SECONDS, about 1.67e7 nanos per game second. One game hour is therefore
     * 6e10 nanos, or 60 real seconds.
     */
    private static final double FROM_GAME_SECONDS = NANOS_PER_SECOND * REAL_SECS_PER_GAME_SECOND;
    private static final double TO_MINUTES = 1 / 60.0;
    private static final double TO_HOURS = 1 / (60.0 * 60.0);
    private static final double TO_DAYS = 1 / (60.0 * 60.0 * 24);
    private static long DAYS_TO_SECONDS = (60 * 60 * 24);
    private static long DAYS_TO_MINUTES = (60 * 24);
    
    /**
     * A year is 4 months of 28 days, 112 days in all. The 25-day moon cycle does not line up with
     * months or years.
     */
    public static final int MONTHS_IN_A_YEAR = 4;
    public static final int DAYS_IN_A_WEEK = 7;
    public static final int DAYS_IN_A_MONTH = 4 * DAYS_IN_A_WEEK;
    public static final int DAYS_IN_A_YEAR = MONTHS_IN_A_YEAR * DAYS_IN_A_MONTH;
    public static final int DAYS_IN_A_MOON_CYCLE = 25;

    /**
     * Hour and minute are required, and year, month and day are optional. A lone leading "N/" is
     * always read as the year: "3/05 14:30" gives year 3, day 5.
     */
    private static final Pattern TIME_PATTERN 
                        = Pattern.compile("((\\d{1,})/)?((\\d{1})/)?((\\d{1,2})\\s+)?(\\d{1,2}):(\\d{2})");
    
    private long baseOffset;
    private long realTimeNanos;
    
    public WorldTime() {
    }
    
    protected WorldTime( long base, long real ) {
        this.baseOffset = base; 
        this.realTimeNanos = real;
    }
    
    public WorldTime( int year, int month, int day ) {
        this(year, month, day, 0, 0);
    }
    
    /**
     * Month and day are zero-indexed here, and baseOffset stays 0. For example, year 1 with
     * everything else 0 is 112 days, which is 161280 game minutes or 1.6128e14 nanos.
     */
    public WorldTime( int year, int month, int day, int hours, int minutes ) {
        // Calculate the number of days
        long days = (year * DAYS_IN_A_YEAR);
        days += (month * DAYS_IN_A_MONTH);
        days += day;
        long gameMinutes = days * DAYS_TO_MINUTES;
        gameMinutes += (hours * 60);
        gameMinutes += minutes;
        long nanos = gameMinutes * NANOS_PER_GAME_MINUTE;
        this.realTimeNanos = nanos;
    }

    /**
     *  Creates an instance where the specified value
     *  is considered game seconds and not nanos.
     */
    public WorldTime( double gameSeconds ) {
        // Truncates toward zero. For example, 60 game seconds gives 1e9 nanos.
        realTimeNanos = (long)(gameSeconds * FROM_GAME_SECONDS);
        baseOffset = 0;
    }
    
    @Override
    public WorldTime clone() {
        try {
            return (WorldTime)super.clone();
        } catch( CloneNotSupportedException e ) {
            throw new RuntimeException("What are you going to do about it?", e);
        }
    }

    /**
     * Orders by the sum of offset and real time, so instances with different splits but the same
     * sum compare equal.
     */
    public int compareTo( WorldTime t ) {
        return Long.compare(getSimTime(), t.getSimTime());
    }
        
    /**
     *  Accepts the simplified XXX/Y/DD HH:MM format where segments 
     *  not present are considered 0.  Month and day of month are
     *  given 1-indexed.
     */
    public static WorldTime parseWorldTime( String s ) {
        Matcher m = TIME_PATTERN.matcher(s);
        if( !m.matches() )
            throw new IllegalArgumentException("Invalid world time format:" + s);    
        
        // Converts 1-indexed month and day to zero-indexed. Absent fields mean the first year,
        // month or day.
        int year = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        int month = m.group(4) != null ? Integer.parseInt(m.group(4)) - 1 : 0;
        int days = m.group(6) != null ? Integer.parseInt(m.group(6)) - 1 : 0;
        int hours = m.group(7) != null ? Integer.parseInt(m.group(7)) : 0;
        int minutes = m.group(8) != null ? Integer.parseInt(m.group(8)) : 0;     
        
        return new WorldTime(year, month, days, hours, minutes);       
    }
    
    public void setRealTimeNanos( long nanos ) {
        this.realTimeNanos = nanos;
    }
    
    public long getRealTimeNanos() {
        return realTimeNanos;
    }
    
    public void setBaseOffset( long offset ) {
        this.baseOffset = offset;
    }
    
    public long getBaseOffset() {
        return baseOffset; 
    }    
        
    /**
     *  Returns the year.
     */        
    public int getYear() {
        double seconds = getTotalGameSeconds();
        int days = (int)(seconds * TO_DAYS);
        return days / DAYS_IN_A_YEAR;
    }
    
    /**
     *  Sets the base offset to match the specified year.
     */        
    public void setYear( int year ) {
        int current = getYear();
        // The difference in whole game seconds is converted to nanos, at 1/60 of 1e9 per second.
        // Only baseOffset moves, and whole units are added, so the other fields keep their values.
        long delta = (long)(year - current) * DAYS_IN_A_YEAR * 24 * 60 * 60;
        
        // Turn delta into Nanos for internal time representation
        double offset = delta * REAL_SECS_PER_GAME_SECOND * NANOS_PER_SECOND;
        baseOffset += (long)offset;
   }

    /**
     *  Gets the zero-indexed month of the year.
     */        
    public int getMonth() {
        double seconds = getTotalGameSeconds();
        int days = (int)(seconds * TO_DAYS);
        return (days % DAYS_IN_A_YEAR) / DAYS_IN_A_MONTH;
    }
    
    /**
     *  Sets the zero-indexed month of the year.
     */        
    public void setMonth( int month ) {
        int current = getMonth();
        // Arguments outside 0..3 roll into another year.
        long delta = (month - current) * DAYS_IN_A_MONTH * 24 * 60 * 60;
        
        // Turn delta into Nanos for internal time representation
        double offset = delta * REAL_SECS_PER_GAME_SECOND * NANOS_PER_SECOND;
        baseOffset += (long)offset;
    }
        
    /**
     *  Gets the zero-indexed day of the month.
     */        
    public int getDay() {
        double seconds = getTotalGameSeconds();
        int days = (int)(seconds * TO_DAYS);
        return days % DAYS_IN_A_MONTH;
    }

    /**
     *  Sets the zero-indexed day of the month.
     */        
    public void setDay( int day ) {
        int current = getDay();
        long delta = (day - current) * 24 * 60 * 60;
        
        // Turn delta into Nanos for internal time representation
        double offset = delta * REAL_SECS_PER_GAME_SECOND * NANOS_PER_SECOND;
        baseOffset += (long)offset;
    }

    /**
     *  Returns the zero-indexed 24-hour-clock hour of
     *  the day.
     */        
    public int getHour() {
        double seconds = getTotalGameSeconds();
        return ((int)(seconds * TO_HOURS)) % 24;
    }

    public void setHour( int hour ) {
        int current = getHour();
        long delta = (hour - current) * 60 * 60;
        
        // Turn delta into Nanos for internal time representation
        double offset = delta * REAL_SECS_PER_GAME_SECOND * NANOS_PER_SECOND;
        baseOffset += (long)offset;
    }
    
    /**
     *  Returns the zero-indexed minute of the hour.
     */        
    public int getMinute() {
        double seconds = getTotalGameSeconds();
        return ((int)(seconds * TO_MINUTES)) % 60;
    }

    public void setMinute( int minute ) {
        int current = getMinute();
        long delta = (minute - current) * 60;
        
        // Turn delta into Nanos for internal time representation
        double offset = delta * REAL_SECS_PER_GAME_SECOND * NANOS_PER_SECOND;
        baseOffset += (long)offset;
    }

    /**
     *  Returns the zero-indexed phase of the moon.
     */
    public int getMoonPhase() {
        double seconds = getTotalGameSeconds();
        int days = (int)(seconds * TO_DAYS);
        // Counts from day 0 of the absolute calendar, so phases do not restart with the month or
        // year.
        return days % DAYS_IN_A_MOON_CYCLE;
    }
    
    /**
     *  Adds the two times together.
     */
    public WorldTime add( WorldTime time ) {
        // Goes through double game seconds, and the result carries all of its time in
        // realTimeNanos with a base offset of 0.
        return new WorldTime(getTotalGameSeconds() + time.getTotalGameSeconds());
    }
    
    public double getTotalGameSeconds() {
        return (baseOffset + realTimeNanos) * TO_GAME_SECONDS;
    }
    
    /**
     * Equal to the nano sum divided by 1e9, because one real second is one game minute.
     */
    public double getTotalGameMinutes() {
        // Nanos to game minutes (since real seconds = game minutes)
        return (baseOffset + realTimeNanos) / (double)NANOS_PER_SECOND;
    }
    
    public long getSimTime() {
        return baseOffset + realTimeNanos;
    }
   
    /**
     * Prints month and day 1-indexed in the form parseWorldTime reads. For example, time 0 prints
     * "000/1/01 00:00" and parses back to the same value.
     */
    public String asFullString() {
        double seconds = getTotalGameSeconds();
        int minute = ((int)(seconds * TO_MINUTES)) % 60;
        int hour = ((int)(seconds * TO_HOURS)) % 24;
        int days = (int)(seconds * TO_DAYS);
        int day = 1 + (days % DAYS_IN_A_MONTH);
        int month = 1 + (days % DAYS_IN_A_YEAR) / DAYS_IN_A_MONTH;
        int year = days / DAYS_IN_A_YEAR;
        
        return String.format("%03d/%01d/%02d %02d:%02d", year, month, day, hour, minute);
    }
    
}
