/*
 * Immutable component holding a single int index. Equality, hash and the string form depend only
 * on that index.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BodyEffect implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(BodyEffect.class);

    private int index;

    /**
     * Protected empty constructor leaves index at zero and lets subclasses or reflection-based
     * code build an instance.
     */
    protected BodyEffect() {
    }

    public BodyEffect( int index ) {
        this.index = index;
    }

    public int getIndex() { 
        return index;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a BodyEffect even when the
        // index matches.
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        BodyEffect other = (BodyEffect)o;
        return other.index == index;
    }

    @Override 
    public int hashCode() {
        return Objects.hash(index);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("index", index)
                    .toString();
    }
}
