/*
 * Keeps the registered WorldTime in step with the simulation clock and saves that clock
 * periodically. initialize restores the step time from a WorldAge stored on fixed id -1, and takes
 * the world's base offset from the WorldAge on the world entity. Each update copies the raw nanos
 * into WorldTime. At most once per interval, it writes a new WorldAge to id -1 on the
 * ThreadPoolSystem, which lets the next initialize resume from there.
 */
package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import zenratia.world.WorldManager;
import zenratia.world.WorldTime;
import zenratia.world.WorldTimeSource;
import zenratia.world.es.WorldAge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorldTimeService extends AbstractGameSystem implements WorldTimeSource {

    static Logger log = LoggerFactory.getLogger(WorldTimeService.class);

    /**
     * Fixed id under which the last simulation time is saved as a WorldAge component.
     */
    private static final EntityId SIM_ID = new EntityId(-1);

    private EntityData ed;
    private EntityId worldEntity;
    private WorldTime worldTime = new WorldTime();
    private long nextTime = 0;
    /**
     * Minimum spacing, in nanos, between two saved WorldAge values.
     */
    private long updateInterval = WorldTime.NANOS_PER_SECOND; // nanos == every 1 secs
    private ThreadPoolSystem threads;

    @Override
    public long getSimTime() {
        return worldTime.getRealTimeNanos();
    }

    @Override
    public double getTotalGameSeconds() {
        return worldTime.getTotalGameSeconds();
    }

    @Override
    public double getTotalGameMinutes() {
        return worldTime.getTotalGameMinutes();
    }

    public WorldTime getWorldTime() {
        return worldTime;
    }

    @Override
    protected void initialize() {
        ed = getSystem(EntityData.class, true);
        this.worldEntity = getSystem(WorldManager.class, true).getWorldEntity();
        this.threads = getSystem(ThreadPoolSystem.class, true);

        getManager().register(WorldTime.class, worldTime);

        WorldAge age = ed.getComponent(SIM_ID, WorldAge.class);
        if( age != null ) {
            log.info("initializing start time to:" + age.getAge());
            // Moving the step time to the saved age makes simulation time continue from where it
            // was saved instead of from zero.
            getManager().getStepTime().setCurrentTime(age.getAge());
        }

        WorldAge offset = ed.getComponent(worldEntity, WorldAge.class);
        if( offset != null ) {
            log.info("Setting base offset to:" + offset.getAge());
            worldTime.setBaseOffset(offset.getAge());
        } else {
            log.warn("No base offset for world entity:" + worldEntity);
        }
    }

    protected void terminate() {
    }

    public void start() {
    }

    @Override
    public void update( SimTime time ) {

        long rawTime = time.getTime();
        worldTime.setRealTimeNanos(rawTime);

        // nextTime starts at 0, so the first update with positive time saves. For example, a save
        // at 2.5e9 sets nextTime to 3.5e9, so 3.4e9 is skipped and 3.6e9 saves again.
        if( rawTime > nextTime ) {

            WorldAge age = new WorldAge(rawTime);

            // Store the age on a background thread instead of the
            // simulation thread.
            threads.execute(() -> ed.setComponent(SIM_ID, age));

            nextTime = rawTime + updateInterval;
        }
    }

    @Override
    public void stop() {
    }
}
