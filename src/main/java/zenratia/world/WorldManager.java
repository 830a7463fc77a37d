/*
 * Looks up or creates the world entity once, in initialize, and then serves the World, the
 * EntityData and two id-keyed in-memory stores. getEntityData and getWorldEntity return null until
 * initialize has run. Subassemblies and cell arrays go into the stores through the store methods,
 * and are read back through the storage functions.
 */
package zenratia.world;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mworld.World;
import com.simsilica.sim.AbstractGameSystem;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import zenratia.assembly.Subassembly;
import zenratia.assembly.db.SubassemblyId;
import zenratia.es.ObjectTypeInfo;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Holds the World, the EntityData, the world entity and the server's
 *  in-memory subassembly and cell-array storage.  The world entity is the
 *  entity with a WorldSeed: it is created on the first start with a random
 *  seed, a WorldAge of 0 (the calendar's base offset) and the object type
 *  "World" (whose actions are the world actions), and found again after
 *  a restart.
 */
public class WorldManager extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(WorldManager.class);

    private static final String WORLD_TYPE = "World";

    private EntityData ed;
    private final World world;
    private EntityId worldEntity;

    /**
     * Each counter starts at 0 and is incremented before use, so the first stored item gets id 1
     * and 0 is never issued. The two counters are separate, so a SubassemblyId and a CellArrayId
     * can carry the same number.
     */
    private final AtomicLong nextSubassemblyId = new AtomicLong();
    private final AtomicLong nextCellArrayId = new AtomicLong();
    private final Map<Long, Subassembly> subassemblies = new ConcurrentHashMap<>();
    private final Map<Long, CellArray> cellArrays = new ConcurrentHashMap<>();

    /**
     * Both functions look an item up by the id's long value and return null for a number that was
     * never stored. They read the live maps, so a function fetched early also sees items stored
     * later.
     */
    private final Function<SubassemblyId, Subassembly> subassemblyStorage = id -> subassemblies.get(id.getId());
    private final Function<CellArrayId, CellArray> cellArrayStorage = id -> cellArrays.get(id.getId());

    public WorldManager( World world ) {
        this.world = world;
    }

    @Override
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);

        // Any entity with a WorldSeed counts as the world entity. A seed is drawn only when no
        // such entity exists, so later starts keep the seed that is already stored.
        worldEntity = ed.findEntity(null, WorldSeed.class);
        if( worldEntity == null ) {
            worldEntity = ed.createEntity();
            // An unseeded Random gives a different seed each time a world entity is created.
            long seed = new Random().nextLong();
            log.info("Creating world entity:" + worldEntity + " seed:" + seed);
            ed.setComponents(worldEntity,
                             new WorldSeed(seed),
                             new WorldAge(0),
                             ObjectTypeInfo.create(WORLD_TYPE, ed));
        } else {
            log.info("Found world entity:" + worldEntity);
        }
    }

    public EntityData getEntityData() {
        return ed;
    }

    public World getWorld() {
        return world;
    }

    public EntityId getWorldEntity() {
        return worldEntity;
    }

    public Function<SubassemblyId, Subassembly> getSubassemblyStorage() {
        return subassemblyStorage;
    }

    public Function<CellArrayId, CellArray> getCellArrayStorage() {
        return cellArrayStorage;
    }

    public SubassemblyId storeSubassembly( Subassembly subassembly ) {
        // incrementAndGet is atomic, so concurrent callers each get a distinct id and no entry
        // overwrites another.
        long id = nextSubassemblyId.incrementAndGet();
        subassemblies.put(id, subassembly);
        return new SubassemblyId(id);
    }

    public CellArrayId storeCellArray( CellArray cells ) {
        long id = nextCellArrayId.incrementAndGet();
        cellArrays.put(id, cells);
        return new CellArrayId(id);
    }
}
