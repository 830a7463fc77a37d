package zenratia.sim.ai;

import com.google.common.base.MoreObjects;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;

/**
 *  A live view of an entity's location through its BodyPosition component.
 */
public class BodyPositionMob implements Mob {

    private final EntityData ed;
    private final EntityId entityId;

    public BodyPositionMob( EntityData ed, EntityId entityId ) {
        this.ed = ed;
        this.entityId = entityId;
    }

    /**
     * Same as new BodyPositionMob(ed, entityId).
     */
    public static BodyPositionMob create( EntityData ed, EntityId entityId ) {
        return new BodyPositionMob(ed, entityId);
    }

    /**
     * The last location of the entity's BodyPosition, or null when it has
     * none yet.
     */
    @Override
    public Vec3d getLocation() {
        // Looked up on every call, so the mob follows the entity without caching a position.
        BodyPosition pos = ed.getComponent(entityId, BodyPosition.class);
        if( pos == null ) {
            return null;
        }
        return pos.getLastLocation();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("entityId", entityId)
                .toString();
    }
}
