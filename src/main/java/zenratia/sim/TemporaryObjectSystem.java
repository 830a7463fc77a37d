/*
 * Deletes every entity that has a TemporaryObject component, both when the system starts and when
 * it stops, so such objects never carry over between runs. initialize must run first to obtain
 * EntityData.
 */
package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.sim.AbstractGameSystem;

import zenratia.es.TemporaryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Removes lingering temporary objects on start and stop.
 */
public class TemporaryObjectSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(TemporaryObjectSystem.class);

    private EntityData ed;

    public TemporaryObjectSystem() {
    }

    @Override
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
        log.info("initialize()");
    }

    @Override
    protected void terminate() {
        log.info("terminate()");
    }

    @Override
    public void start() {
        log.info("start()");

        cleanup();
    }

    @Override
    public void stop() {
        log.info("stop()");

        cleanup();
    }

    protected void cleanup() {
        // A null filter matches every entity with the component; each one is logged as a warning
        // and then removed.
        for( EntityId id : ed.findEntities(null, TemporaryObject.class) ) {
            log.warn("Removing lingering temporary object:" + id);
            ed.removeEntity(id);
        }
    }

}
