package zenratia.world.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 *  An age in nanoseconds.  On the sim clock's entity (-1) it is the running
 *  sim time; on the world entity it is the calendar's base offset.
 */
public class WorldAge implements EntityComponent, PersistentComponent {

    /**
     * There is no setter, so changing the age means setting a new WorldAge on the entity.
     */
    private long age;

    /**
     * For serializers.
     */
    public WorldAge() {
    }

    public WorldAge( long age ) {
        this.age = age;
    }

    public long getAge() {
        return age;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("age", age)
                .toString();
    }
}
