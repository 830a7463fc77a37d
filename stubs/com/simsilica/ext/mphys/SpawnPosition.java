// Stand-in for the physics extension's SpawnPosition component (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;

import java.util.Objects;

/**
 *  Where an entity's body starts, with the id of the grid cell (bin) that
 *  holds that location.
 */
public class SpawnPosition implements EntityComponent, PersistentComponent {

    @IndexedField
    private long binId;
    private Vec3d location;

    public SpawnPosition() {
    }

    public SpawnPosition( Grid grid, Vec3d location ) {
        this.location = location;
        this.binId = grid.worldToId(location);
    }

    public static ComponentFilter<SpawnPosition> binFilter( long binId ) {
        return Filters.fieldEquals(SpawnPosition.class, "binId", binId);
    }

    public long getBinId() {
        return binId;
    }

    public Vec3d getLocation() {
        return location;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        SpawnPosition other = (SpawnPosition)o;
        return other.binId == binId && Objects.equals(other.location, location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(binId, location);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("binId", binId)
                .add("location", location)
                .toString();
    }
}
