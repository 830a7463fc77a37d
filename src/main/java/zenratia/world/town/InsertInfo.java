/*
 * Describes one placed insert: an id, a type string, an integer corner location, a size and a
 * facing. It offers containment tests for a point or a box against the axis-aligned box running
 * from location to location plus size. Both tests include the box edges and skip the vertical axis
 * entirely when size.y is 0.
 */
package zenratia.world.town;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertInfo implements Serializable {

    static Logger log = LoggerFactory.getLogger(InsertInfo.class);

    private static final long serialVersionUID = 42L;

    private String type;
    private byte facing;
    private Vec3i location;
    private Vec3i size;

    private Long id;

    public InsertInfo( Long id, String type, Vec3i location, Vec3i size ) {
        // Facing defaults to -1 when not given.
        this(id, type, location, size, -1);
    }

    public InsertInfo( Long id, String type, Vec3i location, Vec3i size, int facing ) {
        this.id = id;
        this.type = type;
        this.location = location;
        this.size = size;
        // Stored as a byte, so values outside -128 to 127 wrap; getFacing returns the
        // sign-extended byte.
        this.facing = (byte)facing;
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Vec3i getLocation() {
        return location;
    }

    public Vec3i getSize() {
        return size;
    }

    public boolean contains( Vec3i location ) {
        return contains(location.x, location.y, location.z);
    }

    public boolean contains( Vec3d location ) {
        return contains(location.x, location.y, location.z);
    }

    /**
     * Bounds are inclusive at both ends: with location.x 10 and size.x 4, x from 10 to 14 passes
     * and 14.5 fails.
     */
    public boolean contains( double x, double y, double z ) {
        if( x < location.x )
            return false;
        if( z < location.z )
            return false;
        if( x > location.x + size.x )
            return false;
        if( z > location.z + size.z )
            return false;

        // Only if the height size is actually defined
        // is it taken into account.
        if( size.y == 0 )
            return true;

        if( y < location.y )
            return false;
        if( y > location.y + size.y )
            return false;
        return true;
    }

    public boolean contains( Vec3d point, Vec3i size ) {
        return contains(point.x, point.y, point.z, size.x, size.y, size.z);
    }

    /**
     * Tests whether the box starting at (x, y, z) with the given size lies wholly inside this one.
     * A box ending exactly on the far edge still fits: location.x 10, size.x 4 accepts x 12 with
     * xSize 2, but not xSize 3.
     */
    public boolean contains( double x, double y, double z, double xSize, double ySize, double zSize ) {
        if( x < location.x )
            return false;
        if( z < location.z )
            return false;
        if( x + xSize > location.x + size.x )
            return false;
        if( z + zSize > location.z + size.z )
            return false;

        // Only if the height size is actually defined
        // is it taken into account.
        if( size.y == 0 )
            return true;

        if( y < location.y )
            return false;
        if( y + ySize > location.y + size.y )
            return false;
        return true;
    }

    public int getFacing() {
        return facing;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id:" + id + ", type:" + type + ", location:" + location
                + ", size:" + size + ", facing:" + facing + "]";
    }
}
