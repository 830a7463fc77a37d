/*
 * Persistent component that carries the world's seed on the world entity. The no-argument
 * constructor leaves the seed at 0 until a serializer fills it in.
 */
package zenratia.world.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 *  The seed of the world, kept on the world entity.
 */
public class WorldSeed implements EntityComponent, PersistentComponent {

    private long seed;

    /**
     * For serializers.
     */
    public WorldSeed() {
    }

    public WorldSeed( long seed ) {
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("seed", seed)
                .toString();
    }
}
