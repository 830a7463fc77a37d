/*
 * Portal component that connects a source entity to a target entity and carries an enabled flag.
 * The static filter methods build field-equality filters on "source" and "target", so links can be
 * found leaving or entering an entity, or between a specific pair. There are no setters, so
 * changeEnabled produces a replacement component. equals and hashCode compare all three fields.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A portal linking two entities by entity ID.
 *  Also includes an enabled flag for if the portal should
 *  be used or not.
 */
public class PortalLink implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(PortalLink.class);

    private EntityId source;
    private EntityId target;
    private boolean enabled;
    
    protected PortalLink() {
    }
 
    public PortalLink( EntityId source, EntityId target, boolean enabled ) {
        this.source = source;
        this.target = target;
        this.enabled = enabled; 
    }

    public static ComponentFilter<PortalLink> filter( EntityId source, EntityId target ) {
        // A null source or target leaves that field out of the combined filter. For example,
        // filter(a, null) matches every link leaving a whatever its target, and filter(null, null)
        // combines zero filters.
        List<ComponentFilter<PortalLink>> filters = new ArrayList<>();
        if( source != null ) {
            filters.add( Filters.fieldEquals(PortalLink.class, "source", source));
        }
        if( target != null ) {
            filters.add( Filters.fieldEquals(PortalLink.class, "target", target));
        }
        // The list is converted to a raw ComponentFilter array because Filters.and takes varargs
        // and Java cannot create a generic array.
        return Filters.and(PortalLink.class, filters.toArray(new ComponentFilter[0]));
    }

    public static ComponentFilter<PortalLink> outFilter( EntityId source ) {
        // Unlike filter, a null source is not skipped here; it is passed through as the value to
        // match.
        return Filters.fieldEquals(PortalLink.class, "source", source);
    }

    public static ComponentFilter<PortalLink> inFilter( EntityId target ) {
        return Filters.fieldEquals(PortalLink.class, "target", target);
    }

    public PortalLink changeEnabled( boolean enabled ) {
        // Keeps source and target and returns a new link carrying only the new flag.
        return new PortalLink( source, target, enabled );
    }
     
    public EntityId getSource() {
        return source;
    }

    public EntityId getTarget() {
        return target;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        PortalLink other = (PortalLink)o;
        // Objects.equals lets a null source or target compare equal to another null.
        if( !Objects.equals(source, other.source) )
            return false;
        if( !Objects.equals(target, other.target) )
            return false;
        if( enabled != other.enabled )
            return false;
        return true; 
    }
    
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(source, target, enabled);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("source", source)
                .add("target", target)
                .add("enabled", enabled)
                .toString();
    }
}
