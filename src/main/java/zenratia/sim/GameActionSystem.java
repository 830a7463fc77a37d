package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.es.ObjectTypeInfo;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Runs named actions on entities, resolved through the entity's object
 *  type (its ObjectTypeInfo name).  Spooled work runs in order on the
 *  game thread, one at a time, from update().
 */
public class GameActionSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(GameActionSystem.class);

    private EntityData ed;
    private final Map<String, ObjectType> types = new ConcurrentHashMap<>();
    /**
     * Any thread may spool, but only update() and stop() drain the queue.
     */
    private final Queue<Runnable> spool = new ConcurrentLinkedQueue<>();

    public GameActionSystem() {
    }

    @Override
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
    }

    /**
     *  Returns the object type of that name, created on first use.
     */
    public ObjectType getType( String typeName ) {
        // One shared ObjectType per name, so actions added through one lookup are found by all
        // later ones. A null name throws NullPointerException, because ConcurrentHashMap takes no
        // null keys.
        return types.computeIfAbsent(typeName, ObjectType::new);
    }

    /**
     *  Returns the object type of the entity's ObjectTypeInfo, or a type with no name
     *  and no actions if it has none.
     */
    public ObjectType getType( EntityId entity ) {
        ObjectTypeInfo info = ed.getComponent(entity, ObjectTypeInfo.class);
        if( info == null ) {
            // This type is not stored in the map. Actions added to it are lost, and runAction on
            // such an entity always throws.
            return new ObjectType(null);
        }
        return getType(info.getTypeName(ed));
    }

    /**
     *  Runs the named action of the entity's type on the entity and returns
     *  its result.  Throws IllegalArgumentException when the type has no such action.
     */
    public Object runAction( EntityId entity, String actionName, Object... args ) {
        ObjectType type = getType(entity);
        GameAction action = type.findAction(actionName);
        if( action == null ) {
            throw new IllegalArgumentException("No action:" + actionName + " for:" + entity + " type:" + type);
        }
        return action.run(entity, args);
    }

    /**
     *  Queues the runnable to run on the game thread after what is already queued.
     */
    public void spool( Runnable runnable ) {
        spool.add(runnable);
    }

    /**
     *  Spools the named action of the world entity's type.
     */
    public void spoolWorldAction( String actionName, Object... args ) {
        // The world entity is looked up now, when spooling, not when the action runs.
        EntityId world = getSystem(WorldManager.class, true).getWorldEntity();
        spool(() -> runAction(world, actionName, args));
    }

    @Override
    public void update( SimTime time ) {
        runSpool();
    }

    /**
     *  Runs what is still spooled, such as work spooled by systems as they stop.
     */
    @Override
    public void stop() {
        runSpool();
    }

    protected void runSpool() {
        Runnable r;
        // Drains until empty, so work spooled by a running item runs in this same pass.
        while( (r = spool.poll()) != null ) {
            try {
                r.run();
            } catch( RuntimeException e ) {
                log.error("Error running spooled:" + r, e);
            }
        }
    }
}
