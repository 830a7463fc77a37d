/*
 * Groups a set of InsertInfo children into one feature whose location is the centre of their
 * combined bounding box and whose radius is half the larger horizontal span. The tiles under the
 * box corners are recorded as affected tiles, which lets the feature be matched to sedectiles. The
 * intersects and contains methods give cheap overlap tests against other points and positions.
 */
package zenratia.world.town;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.TileId;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import zenratia.world.tile.Feature;
import zenratia.world.tile.FeatureId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointOfInterest implements Feature<PointOfInterest>, Serializable {

    static Logger log = LoggerFactory.getLogger(PointOfInterest.class);

    private static final long serialVersionUID = 42L;

    private FeatureId<PointOfInterest> id;
    private String type;

    private Vec3i location;
    private int radius;
    private InsertInfo[] children;
    private Set<TileId> affectedTiles = new HashSet<>();

    public PointOfInterest( long id, String type, InsertInfo... children ) {
        this.id = FeatureId.create(PointOfInterest.class, id);
        this.type = type;

        this.children = children;

        // A null array is rejected, but an empty one is not checked here.
        if( children == null ) {
            throw new IllegalArgumentException("Must have at least one child.");
        }

        Vec3i min = new Vec3i();
        Vec3i max = new Vec3i();
        // calculateRange fills min and max as its outputs and returns the centre.
        location = calculateRange(children, min, max);

        // Points of interest are limited to half a tile in x and z.
        if( max.x - min.x > 512
            || max.z - min.z > 512 ) {
            throw new UnsupportedOperationException("Points of interest cannot be more than half a tile size, min:" + min + " max:" + max);
        }

        // Example: children covering x 0 to 100 and z 0 to 40 give radius max(100, 40) / 2 = 50,
        // with location x 50 and z 20.
        this.radius = Math.max(max.x - min.x, max.z - min.z) / 2;
        // The four corners are taken at the centre height. Corners in the same tile collapse in
        // the set, so one to four tiles are recorded.
        this.affectedTiles.add(TileId.fromWorld(min.x, location.y, min.z));
        this.affectedTiles.add(TileId.fromWorld(max.x, location.y, min.z));
        this.affectedTiles.add(TileId.fromWorld(min.x, location.y, max.z));
        this.affectedTiles.add(TileId.fromWorld(max.x, location.y, max.z));

        if( log.isTraceEnabled() )
            log.trace("poi:" + this + " affectedTile:" + affectedTiles);
    }

    /**
     * max takes each child's far corner, location plus size. The centre uses integer division, so
     * a span of 5 puts it 2 past min.
     */
    public static Vec3i calculateRange( InsertInfo[] children, Vec3i min, Vec3i max ) {
        min.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        max.set(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for( InsertInfo child : children ) {
            min.minLocal(child.getLocation());
            max.maxLocal(child.getLocation().add(child.getSize()));
        }

        Vec3i size = max.subtract(min);
        return (new Vec3i(min)).add(size.x / 2, size.y / 2, size.z / 2);

    }

    public String getType() {
        return type;
    }

    public Vec3i getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }

    public InsertInfo[] getChildren() {
        // Returns the array given to the constructor itself.
        return children;
    }

    /**
     *  Returns true if any of the tiles affected by this point
     *  belongs to the specified sedectile.
     */
    public boolean intersects( SedectileId sedectileId ) {
        for( TileId id : getAffectedTiles() ) {
            // Only the sedectile ids' getId values are compared.
            if( id.getSedectileId().getId() == sedectileId.getId() )
                return true;
        }
        return false;
    }

    public boolean intersects( PointOfInterest other ) {
        // Compares squared distance against the squared sum of radii, which avoids a square root.
        // Distance is measured in 3D including y, and touching does not count: radii 50 and 30 at
        // distance 80 give 6400 < 6400, which is false.
        double threshold = radius + other.radius;
        threshold = threshold * threshold;

        double dSq = location.distanceSq(other.location);

        return dSq < threshold;
    }

    public boolean contains( Vec3d point ) {
        // A square test in x and z only, with edges included and y ignored.
        double x = Math.abs(point.x - location.x);
        double z = Math.abs(point.z - location.z);
        return x <= radius && z <= radius;
    }

    public boolean contains( Vec3i point ) {
        double x = Math.abs(point.x - location.x);
        double z = Math.abs(point.z - location.z);
        return x <= radius && z <= radius;
    }

    @Override
    public FeatureId<PointOfInterest> getFeatureId() {
        return id;
    }

    @Override
    public Collection<TileId> getAffectedTiles() {
        // Returns the live set, not a copy.
        return affectedTiles;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id:" + id + ", type:" + type + ", location:" + location
                + ", radius:" + radius + "]" + "@" + System.identityHashCode(this);
    }

}
