/*
 * Watches entities that carry ScheduledTime or ScheduledAction components through two entity
 * containers, and keeps one ScheduleEntry per entity in a set sorted by due time and then by
 * sequence number. Component times are world times. Subtracting the world time's base offset turns
 * them into the loop time that is compared against SimTime. Each update first refreshes both
 * containers, then runs the earliest entry that is due and drops it from the set. A ScheduledTime
 * entry runs "onScheduledTime" and writes back its next time, which a later container refresh
 * reschedules. A ScheduledAction entry runs once and then removes its component.
 */
package zenratia.sim.time;

import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import zenratia.es.ScheduledAction;
import zenratia.es.ScheduledTime;
import zenratia.sim.GameActionSystem;
import zenratia.world.WorldTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulingSystem extends AbstractGameSystem {
   
    static Logger log = LoggerFactory.getLogger(SchedulingSystem.class);
 
    private EntityData ed;
    private GameActionSystem gameActions;
    private WorldTime worldTime;
   
    /**
     * Grows with every schedule call in both containers. It breaks ties between entries due at the
     * same time, so no two entries compare equal and the TreeSet never drops one as a duplicate.
     */
    private long nextSequenceId;
    
    // The pending schedule records, ordered by time and then by sequence.
    private SortedSet<ScheduleEntry> schedule = new TreeSet<>();
    private TimeContainer times;
    private ActionContainer actions;
    
    public SchedulingSystem() {
    }

    @Override
    protected void initialize() {
        log.info("initialize()");
        this.ed = getSystem(EntityData.class, true);
        this.gameActions = getSystem(GameActionSystem.class, true);
        this.worldTime = getSystem(WorldTime.class, true);
        
        // Each container needs the EntityData, so they are built here rather than in the field
        // declarations.
        this.times = new TimeContainer(ed);
        this.actions = new ActionContainer(ed);
    }
    
    @Override
    public void start() {
        times.start();
        actions.start();
    }

    @Override
    protected void terminate() {
        times.stop();
        actions.stop();
    }

    @Override
    public void update(SimTime time) {
        // Refreshing first means a component written during the last tick, such as the next time
        // set by a ScheduledTime callback, is already in the set before due entries are checked.
        times.update();
        actions.update();
        
        if (schedule.isEmpty()) {
            return;
        }
        
        long t = time.getTime();
        
        // Only the earliest due entry is handled per update.
        ScheduleEntry first = schedule.first();
        // Example: if first.atTime is 500 and t is 400, nothing is due, and nothing later in the
        // order can be due either.
        if (first.atTime > t) {
            return;
        }
        
        // Pass the current game time to the timer callback.
        first.toDo.accept(t);
        // The callback does not change atTime or sequence, so the entry is still found here. Any
        // rescheduling it causes is picked up on the next container update.
        schedule.remove(first);
    }      
 
    /**
     * Exceptions are caught and logged, so a failing action does not escape update before the
     * entry is removed.
     */
    protected void runAction( EntityId target, String action ) {        
        log.info("runAction(" + target + ", " + action + ")");
        try {
            gameActions.runAction(target, action);
        } catch( Exception e ) {
            log.error("Error running:" + action + " on:" + target, e);
        }
    }  
    
    /**
     * Its key in the sorted set is atTime and sequence, so those fields may only change while the
     * entry is out of the set.
     */
    protected class ScheduleEntry implements Comparable<ScheduleEntry> {
        private Entity entity;
        private long atTime;
        private Consumer<Long> toDo;
        
        // No scheduled entry has a negative sequence, so a new entry's first remove matches none.
        private long sequence = -1;

        /**
         * A new entry is not in the set until schedule is called.
         */
        public ScheduleEntry( Entity entity ) {
            this.entity = entity;
        }
        
        /**
         * The entry is removed before its key changes, because the TreeSet finds it by compareTo.
         * Changing atTime in place would leave a stale entry that could not be removed.
         */
        public void schedule( long sequence, long atTime, Consumer<Long> toDo ) {
            schedule.remove(this);
            this.sequence = sequence;
            this.atTime = atTime;
            this.toDo = toDo;            
            schedule.add(this);
        }

        @Override
        public int compareTo( ScheduleEntry other ) {
            // Example: entries both at 1000 with sequences 4 and 7 sort by sequence, so 4 runs
            // first.
            int result = Long.compare(this.atTime, other.atTime);
            if( result != 0 )
                return result;
            return Long.compare(this.sequence, other.sequence);
        }        
    }    
    
    protected class TimeContainer extends EntityContainer<ScheduleEntry> {

        public TimeContainer( EntityData ed ) {
            super(ed, ScheduledTime.class);
        }

        @Override
        protected ScheduleEntry addObject( Entity e ) {
            ScheduleEntry s = new ScheduleEntry(e);
            updateObject(s, e);
            return s;
        }

        @Override
        protected void updateObject( ScheduleEntry object, Entity e ) {
            
            ScheduledTime time = e.get(ScheduledTime.class);
            // Example: an atTime of 10000 with a base offset of 9000 becomes a loop time of 1000.
            long at = time.getAtTime() - worldTime.getBaseOffset();
            log.info("schedule:" + at + " entity:" + e.getId());
            
            // Each reschedule takes a fresh sequence number, so the entry sorts after any other
            // entry already due at the same time.
            object.schedule(nextSequenceId++, at, (now)-> {
                runAction(e.getId(), "onScheduledTime");
                
                // Go ahead and do the update, but it might not 
                // complete until the next tic.  This does add an implicit
                // minimum repeat frequency of 1 additional tic to the schedule though. 
                // ScheduledTime holds world times, so now (the loop's time) gets the base offset
                // added back; a schedule that is behind then skips to its next time after now.
                ed.setComponent(e.getId(), time.nextTimeAfter(now + worldTime.getBaseOffset()));
            });
        }

        @Override
        protected void removeObject( ScheduleEntry object, Entity e ) {
            // When the component or entity goes away the entry leaves the set. If the entry has
            // already run, this does nothing.
            schedule.remove(object);
        }        
    }
    
    /**
     * Tracks ScheduledAction components, which run one action once against a target that can be a
     * different entity.
     */
    protected class ActionContainer extends EntityContainer<ScheduleEntry> {
 
        public ActionContainer( EntityData ed ) {
            super(ed, ScheduledAction.class);
        }

        @Override
        protected ScheduleEntry addObject( Entity e ) {
            ScheduleEntry s = new ScheduleEntry(e);
            updateObject(s, e);
            return s;
        }

        @Override
        protected void updateObject( ScheduleEntry object, Entity e ) {
                         
            ScheduledAction action = e.get(ScheduledAction.class);
            // This uses the same world-to-loop conversion as the ScheduledTime entries.
            long at = action.getAtTime() - worldTime.getBaseOffset();
            log.info("action:" + at + " entity:" + e.getId() + " action:" 
                     + action.getAction(ed));
            
            object.schedule(nextSequenceId++, at, (now)-> {
                
                // The action name is resolved through the EntityData when the entry fires.
                runAction(action.getTarget(), action.getAction(ed));
                
                // Removing the component makes the action one-shot, and the container's next
                // update then calls removeObject.
                ed.removeComponent(e.getId(), ScheduledAction.class);
            });
        }

        @Override
        protected void removeObject( ScheduleEntry object, Entity e ) {
            schedule.remove(object);
        }        
    }
}
