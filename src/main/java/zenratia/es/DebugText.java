/*
 * Holds one string set by the constructor. The no-argument constructor leaves it null, and
 * toString prints it under the name "text".
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;

/**
 *  A debug label shown above an entity.
 */
public class DebugText implements EntityComponent {

    private String text;

    public DebugText() {
    }

    public DebugText( String text ) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("text", text)
                .toString();
    }
}
