package zenratia.world.tile;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.db.SpoolingObjectDb;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The build context of one sedectile: the center sedectile and its neighbours within
 *  radius (in sedectiles, in x and z).  Workspace functions add features through it;
 *  each feature is stored in the FeatureRegistry and its id indexed in every sedectile
 *  of the workspace that one of its tiles falls in.  close() stores the sedectiles that
 *  changed and marks the center complete.
 */
public class Workspace implements AutoCloseable {

    static Logger log = LoggerFactory.getLogger(Workspace.class);

    /** Width of a sedectile in world cells: 16 tiles of 1024. */
    private static final int SEDECTILE_SIZE = 16 * 1024;

    private Sedectile center;
    private int radius;
    private FeatureRegistry features;
    private SpoolingObjectDb<SedectileId, Sedectile> sedectileDb;
    private Map<SedectileId, Sedectile> sedectiles = new LinkedHashMap<>();
    private Set<SedectileId> changed = new LinkedHashSet<>();

    public Workspace( Sedectile center, int radius, FeatureRegistry features,
                      SpoolingObjectDb<SedectileId, Sedectile> sedectileDb ) {
        this.center = center;
        this.radius = radius;
        this.features = features;
        this.sedectileDb = sedectileDb;

        Vec3i origin = center.getSedectileId().getWorld(null);
        for( int x = -radius; x <= radius; x++ ) {
            for( int z = -radius; z <= radius; z++ ) {
                // Steps of SEDECTILE_SIZE from the center's origin: radius 1 gives a 3x3 block of
                // ids, radius 2 a 5x5 one; y stays at the center's level.
                SedectileId id = SedectileId.fromWorld(new Vec3i(origin.x + x * SEDECTILE_SIZE,
                                                                 origin.y,
                                                                 origin.z + z * SEDECTILE_SIZE));
                // The center is used as passed, not reloaded, so the object close() marks and
                // stores is the one callers hold.
                sedectiles.put(id, x == 0 && z == 0 ? center : load(id));
            }
        }
    }

    private Sedectile load( SedectileId id ) {
        Sedectile result = sedectileDb.get(id);
        // A sedectile not stored yet starts empty and incomplete; it is stored only if a feature
        // lands in it.
        if( result == null ) {
            result = new Sedectile(id);
        }
        return result;
    }

    public Sedectile getCenter() {
        return center;
    }

    /**
     *  Returns the sedectiles of this workspace, the center included.
     */
    public Collection<Sedectile> getSedectiles() {
        return Collections.unmodifiableCollection(sedectiles.values());
    }

    /**
     *  Returns the sedectile with the id, or null when it is outside this workspace.
     */
    public Sedectile getSedectile( SedectileId id ) {
        return sedectiles.get(id);
    }

    /**
     *  Stores the feature in the feature registry and adds its id to each of its affected
     *  tiles whose sedectile is part of this workspace.
     */
    public void addFeature( Feature<?> feature ) {
        // The feature is stored first, even when every one of its tiles lies outside the
        // workspace.
        features.updateFeature(feature);
        for( TileId tileId : feature.getAffectedTiles() ) {
            Sedectile sedectile = sedectiles.get(tileId.getSedectileId());
            // Tiles beyond the radius are skipped with a warning; their sedectile never gets the
            // id.
            if( sedectile == null ) {
                log.warn("Feature:" + feature.getFeatureId() + " tile:" + tileId + " is outside of workspace:" + this);
                continue;
            }
            // Only a new id marks a sedectile changed, so adding the same feature again stores
            // nothing more.
            if( sedectile.addFeatureId(tileId, feature.getFeatureId()) ) {
                changed.add(sedectile.getSedectileId());
            }
        }
    }

    /**
     *  Marks the center complete and stores it and every sedectile that changed.
     */
    @Override
    public void close() {
        // The center is stored even when nothing was added, so its complete flag is persisted.
        center.markComplete();
        changed.add(center.getSedectileId());
        for( SedectileId id : changed ) {
            sedectileDb.update(id, sedectiles.get(id));
        }
        // Cleared so a second close() stores only the center again.
        changed.clear();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("center", center.getSedectileId())
                .add("radius", radius)
                .toString();
    }
}
