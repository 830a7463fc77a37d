package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.AbstractBody;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *  The bodies inside a sphere placed at a local offset from an agent,
 *  with the ones that entered and exited since the pending state was last
 *  cleared.
 */
public class PerceptionSet {

    private final Vec3d localOffset;
    private final double radius;

    /**
     * Replaced whole by each update. entered and exited are kept, and only clearPendingState
     * empties them.
     */
    private Set<AbstractBody<EntityId, MBlockShape>> members = new HashSet<>();
    private final Set<AbstractBody<EntityId, MBlockShape>> entered = new LinkedHashSet<>();
    private final Set<AbstractBody<EntityId, MBlockShape>> exited = new LinkedHashSet<>();

    public PerceptionSet( Vec3d localOffset, double radius ) {
        this.localOffset = localOffset;
        this.radius = radius;
    }

    /**
     * Recomputes the members from the given bodies for an agent at the given
     * position and orientation; the body with the self id is left out.
     */
    public void update( Vec3d position, Quatd orientation,
                        Collection<? extends AbstractBody<EntityId, MBlockShape>> bodies,
                        EntityId self ) {
        Vec3d center = position.add(orientation.mult(localOffset));
        double radiusSq = radius * radius;

        Set<AbstractBody<EntityId, MBlockShape>> current = new HashSet<>();
        for( AbstractBody<EntityId, MBlockShape> body : bodies ) {
            // self is dereferenced here, so it must not be null.
            if( self.equals(body.id) ) {
                continue;
            }
            // A body exactly at the radius counts as inside.
            if( body.getPosition().distanceSq(center) <= radiusSq ) {
                current.add(body);
            }
        }

        // A body that leaves and comes back (or the reverse) before the pending
        // state is cleared cancels out.
        for( AbstractBody<EntityId, MBlockShape> body : current ) {
            // Example: a body that exited and then comes back before a clear is taken out of
            // exited instead of being added to entered, so neither set lists it.
            if( !members.contains(body) && !exited.remove(body) ) {
                entered.add(body);
            }
        }
        for( AbstractBody<EntityId, MBlockShape> body : members ) {
            if( !current.contains(body) && !entered.remove(body) ) {
                exited.add(body);
            }
        }
        members = current;
    }

    /**
     * The live set is returned, so it changes on the next update or clear.
     */
    public Collection<AbstractBody<EntityId, MBlockShape>> getEntered() {
        return entered;
    }

    public Collection<AbstractBody<EntityId, MBlockShape>> getExited() {
        return exited;
    }

    /**
     * Forgets the entered and exited bodies; the members stay.
     */
    public void clearPendingState() {
        entered.clear();
        exited.clear();
    }
}
