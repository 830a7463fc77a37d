package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;

/**
 *  A timed status bubble over an entity, for example speech (type 0).
 *  The start time is a physics frame time in nanoseconds.
 */
public class StatusText implements EntityComponent {

    private int type;
    private String text;
    private long startTime;
    /**
     * Seconds, while startTime is nanoseconds: a 2.5 s bubble ends at startTime + 2,500,000,000.
     */
    private double duration;

    /**
     * For the serializer. The text is null and all numbers are 0, so the type is 0.
     */
    public StatusText() {
    }

    public StatusText( int type, String text, long startTime, double duration ) {
        this.type = type;
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * In seconds.
     */
    public double getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("type", type)
                .add("text", text)
                .add("startTime", startTime)
                .add("duration", duration)
                .toString();
    }
}
