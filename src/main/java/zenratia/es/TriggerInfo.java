/*
 * Trigger component that stores a tile id, three extents, an approach distance and an optional
 * entity it is visible to. The int arguments are narrowed to short on storage, and the tile is
 * kept as a raw long id that getTileId rebuilds. The create overloads either take three sizes or
 * take a single radius placed in xSize, with y and z set to zero. changeVisibility copies every
 * other field into a new trigger. tileFilter selects triggers by the indexed tile id.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Holds a trigger for use with other location
 *  entities: a tile location, a size and an
 *  approach distance.
 */
public class TriggerInfo implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(TriggerInfo.class);
 
    /**
     * Indexed so that tileFilter can find the triggers at a given tile.
     */
    @IndexedField
    private long tileId;
    /**
     * Stored as shorts; getters widen them back to int.
     */
    private short xSize;
    private short ySize;
    private short zSize;
    
    private short approachDistance;
 
    private EntityId visibleTo;
    
    protected TriggerInfo() {
    }
 
    public TriggerInfo( TileId tileId, int xSize, int ySize, int zSize, int approachDistance ) {
        // Delegates with visibleTo set to null.
        this( tileId, xSize, ySize, zSize, approachDistance, null );
    }
 
    public TriggerInfo( TileId tileId, int xSize, int ySize, int zSize, int approachDistance, EntityId visibleTo ) {
        this.tileId = tileId.getId();
        // The (short) casts keep only the low 16 bits, so a value outside -32768 to 32767 wraps
        // around. For example, 40000 is stored as -25536.
        this.xSize = (short)xSize;
        this.ySize = (short)ySize;
        this.zSize = (short)zSize;
        this.approachDistance = (short)approachDistance;
        this.visibleTo = visibleTo;
    }
 
    public static TriggerInfo create( TileId tileId, int xSize, int ySize, int zSize, int approachDistance ) {
        return create( tileId, xSize, ySize, zSize, approachDistance, null );
    } 

    public static TriggerInfo create( TileId tileId, int xSize, int ySize, int zSize, int approachDistance, EntityId visibleTo ) {
        return new TriggerInfo( tileId, xSize, ySize, zSize, approachDistance, visibleTo );
    } 

    public static TriggerInfo create( TileId tileId, int radius, int approachDistance ) {
        // A single radius is stored in xSize, with ySize and zSize set to 0, so callers read the
        // radius back through getXSize.
        return create( tileId, radius, 0, 0, approachDistance, null );
    } 

    public static TriggerInfo create( TileId tileId, int radius, int approachDistance, EntityId visibleTo ) {
        // Same layout as the radius overload above, but with a visibility entity.
        return new TriggerInfo( tileId, radius, 0, 0, approachDistance, visibleTo );
    } 
    
    public TriggerInfo changeVisibility( EntityId visibleTo ) {
        // Rebuilds a TileId from the stored long and reuses the already narrowed sizes, so those
        // values pass through the short casts unchanged.
        return new TriggerInfo( new TileId(tileId), xSize, ySize, zSize, approachDistance, visibleTo );
    }
 
    public static ComponentFilter<TriggerInfo> tileFilter( TileId tileId ) {
        // Compares against the raw long id that is stored in the indexed field.
        ComponentFilter<TriggerInfo> filter = Filters.fieldEquals(TriggerInfo.class, "tileId", tileId.getId());
        return filter;
    }  

    public TileId getTileId() {
        return new TileId( tileId );
    }
    
    public int getXSize() {
        return xSize;
    }
    
    public int getYSize() {
        return ySize;
    }
    
    public int getZSize() {
        return zSize;
    }
    
    public Vec3i getSize() {
        // Packs the three stored extents into a new Vec3i; for a radius trigger this is (radius,
        // 0, 0).
        return new Vec3i(xSize, ySize, zSize);
    }
    
    public int getApproachDistance() {
        return approachDistance;
    }

    public EntityId getVisibleTo() {
        return visibleTo;
    } 
     
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("tileId", tileId)
                .add("xSize", xSize)
                .add("ySize", ySize)
                .add("zSize", zSize)
                .add("approachDistance", approachDistance)
                .add("visibleTo", visibleTo)
                .toString();
    }

}
