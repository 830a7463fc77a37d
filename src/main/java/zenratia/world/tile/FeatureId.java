/*
 * Value key for a feature. Two keys are equal only when both the id and the very same Class object
 * match, so one number under two types gives two keys.
 */
package zenratia.world.tile;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 *  Identifies a feature by its type and a long id (for a point of interest, its entity id).
 */
public final class FeatureId<T> implements Serializable {

    /**
     * With a fixed serialVersionUID, stored forms stay readable after recompiling, as long as the
     * fields keep their shape.
     */
    private static final long serialVersionUID = 42L;

    private Class<T> type;
    private long id;

    private FeatureId( Class<T> type, long id ) {
        this.type = type;
        this.id = id;
    }

    public static <T> FeatureId<T> create( Class<T> type, long id ) {
        return new FeatureId<>(type, id);
    }

    public Class<T> getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        FeatureId<?> other = (FeatureId<?>)o;
        // The types are compared with ==, so equal classes loaded by different class loaders do
        // not match.
        return other.id == id && other.type == type;
    }

    @Override
    public int hashCode() {
        // The hash combines the same two fields that equals compares, which keeps the hash
        // consistent with equals.
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("type", type.getSimpleName())
                .add("id", id)
                .toString();
    }
}
