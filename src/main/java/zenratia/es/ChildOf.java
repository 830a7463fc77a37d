/*
 * Immutable component pointing an entity at its parent. The parent field is indexed, so filter can
 * select every child of a given parent through an equality match.
 */
package zenratia.es;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;

/**
 *  Identifies a parent entity for other entities.
 */
public class ChildOf implements EntityComponent, PersistentComponent {

    @IndexedField    
    private EntityId parent;
    
    /**
     * Private empty constructor leaves parent null.
     */
    private ChildOf() {
    }

    public ChildOf( EntityId parent ) {
        this.parent = parent;
    }
    
    public static ComponentFilter<ChildOf> filter( EntityId parent ) {
        return Filters.fieldEquals(ChildOf.class, "parent", parent);
    }

    public EntityId getParent() {
        return parent;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + parent + "]";
    }
}
