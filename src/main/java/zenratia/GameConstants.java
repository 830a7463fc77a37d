package zenratia;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnId;

/**
 *  Constants shared by the game systems.
 */
public class GameConstants {

    /**
     * The physics bin grid. It is the world column grid, so a SpawnPosition's bin id is the
     * ColumnId id of its location and activation zones, spawn bins and encounter zones share ids.
     */
    public static final Grid PHYSICS_GRID = ColumnId.GRID;

    /**
     * The activation zone radius, in columns.
     */
    public static final Vec3i ZONE_RADIUS = new Vec3i(1, 1, 1);

}
