/*
 * Pairs a source entity id with a position, and sourceFilter builds an equality filter on source
 * to find the relationships of one entity. equals and hashCode are not overridden, so two
 * instances compare by identity even when their values match.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;

/**
 *  Links a source entity to a location, for example an agent to its home.
 */
public class LocationRelationship implements EntityComponent, PersistentComponent {

    /**
     * Indexed so sourceFilter lookups can use the index.
     */
    @IndexedField
    private EntityId source;
    private Vec3d location;

    public LocationRelationship() {
    }

    public LocationRelationship( EntityId source, Vec3d location ) {
        this.source = source;
        this.location = location;
    }

    public static ComponentFilter<LocationRelationship> sourceFilter( EntityId source ) {
        // The text "source" must match the indexed field name, so renaming the field breaks this
        // filter.
        return Filters.fieldEquals(LocationRelationship.class, "source", source);
    }

    public EntityId getSource() {
        return source;
    }

    public Vec3d getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("source", source)
                .add("location", location)
                .toString();
    }
}
