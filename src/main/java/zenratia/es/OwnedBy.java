/*
 * Ownership link component holding the owner entity id, which is indexed so that filter can select
 * every entity owned by a given owner.
 */
package zenratia.es;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;

/**
 *  Links one entity to another as a form of ownership.
 */
public class OwnedBy implements EntityComponent, PersistentComponent {
 
    @IndexedField
    private EntityId owner;
    
    private OwnedBy() {
    }
 
    public OwnedBy( EntityId owner ) {
        this.owner = owner;
    }

    public static ComponentFilter<OwnedBy> filter( EntityId owner ) {
        // Matches the indexed "owner" field exactly; passing null matches on a null owner value.
        return Filters.fieldEquals(OwnedBy.class, "owner", owner);
    }

    public EntityId getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return "OwnedBy[" + owner + "]";
    }
}
