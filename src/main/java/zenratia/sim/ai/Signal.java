package zenratia.sim.ai;

import com.google.common.base.MoreObjects;

/**
 *  Something that happened to an agent, with a type name and a payload,
 *  for its brain to react to.
 */
public class Signal<T> {

    /**
     * Offered to the brain each frame while it runs its default behavior.
     */
    public static final Signal<Void> IDLE = new Signal<>("Idle", null);

    /**
     * Compared with equals by CompositeSignalHandler, so it must be spelled exactly like the
     * registered type.
     */
    private final String type;
    private final T value;

    /**
     * A null type matches only handlers registered with a null type.
     */
    public Signal( String type, T value ) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("type", type)
                .add("value", value)
                .toString();
    }
}
