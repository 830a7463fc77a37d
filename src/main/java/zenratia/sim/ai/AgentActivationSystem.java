/*
 * Reports activation zone changes to registered listeners on the thread that runs this system's
 * update. Initialization builds an AgentActivationProcessor and wraps it in an
 * IterationProcessorThread. The processor is given an inner accumulator as its zone listener.
 * start first moves agents matching the level 0 or level 1 filters to level 2, then starts the
 * thread. Each update drains the accumulator, fires activate and deactivate events for the net
 * zone changes, and then asks the thread for its next iteration, while stop closes the thread.
 */
package zenratia.sim.ai;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;
import com.simsilica.thread.IterationProcessorThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.es.AgentType;
import zenratia.sim.GameActionSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Provides the zone activation of agents.
 */
public class AgentActivationSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(AgentActivationSystem.class);

    private EntityData ed;
    private IterationProcessorThread thread;
    private AgentActivationProcessor processor;
    private GameActionSystem gameActions;

    private List<ActivationZoneListener> listeners = new ArrayList<>();

    private ActivationAccumulator accumulator = new ActivationAccumulator();

    public AgentActivationSystem() {
    }

    /**
     * Delegates to the processor, so it can only be called after initialize has run.
     */
    public String getDiagnostics() {
        return processor.getDiagnostics();
    }

    public void addActivationZoneListener( ActivationZoneListener l ) {
        listeners.add(l);
    }
    
    public void removeActivationZoneListener( ActivationZoneListener l ) {
        listeners.remove(l);
    }
    
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
        this.gameActions = getSystem(GameActionSystem.class, true);

        // The accumulator is the only entry in the listener list given to the processor, so
        // outside listeners hear about zones only through update.
        this.processor = new AgentActivationProcessor(ed, gameActions, List.of(accumulator));
        this.thread = new IterationProcessorThread("agentActivationSystem", processor, true);
    }

    protected void terminate() {
    }

    public void start() {
    
        // Make all active agents passive by default.
        initializeAgentLevels();
     
        // Start the thread
        thread.start();
    }
  
    public void update( SimTime time ) {
    
        // Zone changes queued since the previous drain are reported before the next iteration
        // starts. The added and removed sets hold only this drain's net changes, so no zone is
        // both activated and deactivated in one call.
        if( accumulator.update() ) {
            // There are updates to process
            for( Long l : accumulator.getAdded() ) {
                fireActivateZone(l);
            }
            for( Long l : accumulator.getRemoved() ) {
                fireDeactivateZone(l);
            }
        }
 
        // Start the next iteration.   
        thread.iterate();
    }
 
    public void stop() {
        thread.close();
    } 

    protected void initializeAgentLevels() {
        // Make sure that any/all mobs that have levels 0 or 1 are
        // set to level 2.
        ComponentFilter highFilter = AgentType.levelFilter(0);
        ComponentFilter lowFilter = AgentType.levelFilter(1);
        // Joins the two level filters so that one query finds agents at either level.
        ComponentFilter filter = Filters.or(AgentType.class, highFilter, lowFilter);
        for( EntityId id : ed.findEntities(filter, AgentType.class) ) {
            log.warn("Fixing agent:" + id + " to be passive.");
            AgentType type = ed.getComponent(id, AgentType.class);
            ed.setComponent(id, type.changeLevel(2));
        }
    }

    protected void fireActivateZone( long zoneId ) {
        for( ActivationZoneListener l : listeners ) {
            l.activateZone(zoneId);
        }
    }
    
    protected void fireDeactivateZone( long zoneId ) {
        for( ActivationZoneListener l : listeners ) {
            l.deactivateZone(zoneId);
        }
    }

    
    /**
     * Collects zone changes from any thread and applies them on the thread that calls update.
     * activateZone and deactivateZone only enqueue tasks, and activeZones, added and removed are
     * changed only by those tasks running inside update.
     */
    private class ActivationAccumulator implements ActivationZoneListener {
        
        /**
         * Zones currently considered active, which decides whether a repeated call is a change at
         * all: a second activateZone(7) while 7 is active leaves every set unchanged.
         */
        private Set<Long> activeZones = new HashSet<>();
        private Set<Long> added = new HashSet<>();
        private Set<Long> removed = new HashSet<>();
        
        private ConcurrentLinkedQueue<Runnable> updates = new ConcurrentLinkedQueue<>();

        public ActivationAccumulator() {
        }
        
        /**
         * Returns the live set, which the next update clears, so it must be read before then.
         */
        public Set<Long> getAdded() {
            return added;
        }
        
        public Set<Long> getRemoved() {
            return removed;
        }
        
        /**
         * Clears the previous results, then runs every queued task in arrival order. It returns
         * true if at least one task ran, even when the tasks cancelled each other out and both
         * sets stay empty.
         */
        public boolean update() {
            
            added.clear();
            removed.clear();
            
            boolean changed = false;
            Runnable r = null;
            while( (r = updates.poll()) != null ) {
                r.run();
                changed = true;
            }
            return changed;
        }
        
        @Override
        public void activateZone( long zoneId ) {
            
            // Only a zone that was not yet active is reported. A zone that was deactivated and
            // then reactivated in one batch is in neither set.
            updates.add(()->{ 
                if( activeZones.add(zoneId) && !removed.remove(zoneId) ) {
                    added.add(zoneId);
                }
            });
        }

        @Override
        public void deactivateZone( long zoneId ) {
            
            updates.add(()->{
                // Deactivating a zone that is still in this batch's added set cancels the pending
                // activation instead of reporting a removal.
                if( activeZones.remove(zoneId) && !added.remove(zoneId) ) {
                    removed.add(zoneId);            
                }
            });
        }
    }
}
