package zenratia.world.tile;

import com.simsilica.mworld.TileId;

import java.io.Serializable;
import java.util.Collection;

/**
 *  A world feature (a point of interest, a town...) that spans one or more tiles.
 *  Features are stored by Java serialization in the FeatureRegistry.
 */
public interface Feature<T> extends Serializable {

    /**
     * Sedectiles store only this id, never the feature itself, for each affected tile.
     */
    public FeatureId<T> getFeatureId();

    /**
     *  Returns the tiles this feature touches.
     */
    public Collection<TileId> getAffectedTiles();
}
