package zenratia.world.tile;

import com.google.common.base.MoreObjects;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.TileId;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  The stored index of the features in one sedectile (a block of 16x16 tiles): for each
 *  tile, the ids of the features that touch it.  A new sedectile is incomplete; it is
 *  complete once its workspace has been built.  Access is synchronized because a
 *  sedectile may be read by tile threads while a neighbour's workspace adds to it.
 */
public class Sedectile implements Serializable {

    private static final long serialVersionUID = 42L;

    private SedectileId id;
    private boolean complete;
    private Map<TileId, Set<FeatureId<?>>> features = new HashMap<>();

    public Sedectile( SedectileId id ) {
        this.id = id;
    }

    public SedectileId getSedectileId() {
        return id;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized void markComplete() {
        this.complete = true;
    }

    /**
     *  Adds the feature id to the tile's index.  Returns true if it was not there yet.
     */
    public synchronized boolean addFeatureId( TileId tileId, FeatureId<?> featureId ) {
        // A tile gets its set on first add; LinkedHashSet keeps insertion order for getFeatureIds
        // and ignores a duplicate id.
        return features.computeIfAbsent(tileId, k -> new LinkedHashSet<>()).add(featureId);
    }

    /**
     *  Returns a copy of the ids of the features of the given type that touch the tile,
     *  in the order they were added.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Iterable<FeatureId<T>> getFeatureIds( TileId tileId, Class<T> type ) {
        // A fresh list, so callers can iterate it after the lock is released.
        List<FeatureId<T>> result = new ArrayList<>();
        Set<FeatureId<?>> set = features.get(tileId);
        if( set == null ) {
            // A tile with no features gives an empty list, never null.
            return result;
        }
        for( FeatureId<?> featureId : set ) {
            // Exact class match: an id whose type is a subtype is not returned for its supertype.
            if( featureId.getType() == type ) {
                result.add((FeatureId<T>)featureId);
            }
        }
        return result;
    }

    /**
     * Serialization takes the lock so the map is not written while another thread adds to it.
     */
    private synchronized void writeObject( ObjectOutputStream out ) throws IOException {
        out.defaultWriteObject();
    }

    @Override
    public synchronized String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("id", id)
                .add("complete", complete)
                .add("tiles", features.size())
                .toString();
    }
}
