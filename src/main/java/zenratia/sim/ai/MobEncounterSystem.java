/*
 * Tracks which encounter entities should be running, driven by which zones are active. Zone
 * activation callbacks from AgentActivationSystem add or remove zone ids and mark the trigger
 * filter stale. Each update rebuilds that filter when it is stale, then refreshes a container of
 * EncounterTrigger entities limited to the active zones. Each tracked trigger acquires a
 * reference-counted Encounter for the entity its component names, and releases it when the
 * component changes or the trigger leaves the set. The count's 0-to-1 and 1-to-0 transitions spool
 * the encounter's activateEncounter and deactivateEncounter actions through GameActionSystem.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import zenratia.es.AgentType;
import zenratia.es.EncounterTrigger;
import zenratia.es.ObjectName;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.OwnedBy;
import zenratia.sim.GameActionSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Monitors the active zones and activates/deactivates
 *  encounters based on the EncounterTrigger components.
 */
public class MobEncounterSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(MobEncounterSystem.class);

    private EntityData ed;
    private AgentActivationSystem activationSystem;
    private ZoneObserver zoneObserver = new ZoneObserver();
    private GameActionSystem gameActions;

    /**
     * Reference-counted encounters keyed by encounter entity id; entries are created on first
     * acquire and removed once their count drops to zero or below.
     */
    private Map<EntityId, Encounter> encounterIndex = new HashMap<EntityId, Encounter>();

    private EncounterTriggerContainer triggers;
    /**
     * Zone ids currently reported active; filterInvalid is set whenever this set actually changes,
     * so the next update rebuilds the trigger filter.
     */
    private Set<Long> activeZones = new HashSet<Long>();
    private boolean filterInvalid = true;

    /**
     * Captured in initialize and compared by assertions, so zone changes and queries must come
     * from that same thread; the check only runs with assertions enabled.
     */
    private Thread gameThread;

    /**
     * Reset at the start of each update and reported as the scripts figure in the slow-update
     * warning.
     */
    private long scriptTime = 0;

    public MobEncounterSystem() {
    }

    /**
     * Answers from the zone callbacks, not from the trigger filter, so it can be true before the
     * next update has rebuilt the filter.
     */
    public boolean isActiveZone( long zoneId ) {
        assert Thread.currentThread() == gameThread;
        return activeZones.contains(zoneId);
    }

    @Override
    protected void initialize() {

        // The zone listener is registered here, before start creates the trigger container, so
        // zone ids may arrive early; addActiveZone therefore only records the zone and marks the
        // filter stale.
        this.ed = getSystem(EntityData.class, true);
        this.activationSystem = getSystem(AgentActivationSystem.class, true);
        activationSystem.addActivationZoneListener(zoneObserver);
        this.gameActions = getSystem(GameActionSystem.class, true);

        this.gameThread = Thread.currentThread();
    }

    @Override
    protected void terminate() {
        // Unregisters so no zone callbacks arrive after shutdown.
        activationSystem.removeActivationZoneListener(zoneObserver);
    }

    @Override
    public void start() {

        this.triggers = new EncounterTriggerContainer(ed);

        // Force an initial filter calc
        recalculateFilter();

        // The filter is set before starting, so the container's first fill already holds only
        // triggers in zones activated so far, and none when no zone is active yet.
        triggers.start();
    }

    @Override
    public void update( SimTime time ) {
        // Timestamps split the update into filter rebuild and trigger refresh; a total over 13 ms
        // (13,000,000 ns) logs a warning with each part converted to milliseconds.
        long start = System.nanoTime();

        if( filterInvalid ) {
            recalculateFilter();
        }
        long mid = System.nanoTime();
        this.scriptTime = 0;
        // Refreshing the container adds, updates or removes Trigger objects, which in turn acquire
        // and release encounters.
        triggers.update();
        long end = System.nanoTime();
        if( end - start  > 13_000_000 ) {
            log.warn(String.format("long update total: %.03f ms  filter: %.03f ms  update: %.03f  scripts: %.03f",
                                   (end - start) / 1000000.0,
                                   (mid - start) / 1000000.0,
                                   (end - mid) / 1000000.0,
                                   scriptTime / 1000000.0 )); 
        }
    } 

    @Override
    public void stop() {

        triggers.stop();
        // update must not run after this, since it dereferences triggers.
        triggers = null;
        
        // Queued through GameActionSystem like the encounter actions rather than run immediately.
        gameActions.spool(this::checkLeaks);
    }
    
    /**
     * Diagnostic dump of what remains after stop: every agent with a spawn position, with owner
     * details for Butterfly and Bird types. It then lists ButterflyEncounter and BirdEncounter
     * entities and every entity still carrying an EncounterTrigger, with the agents that trigger
     * owns. Finally it compares mob owners and triggers against the encounter set using set
     * differences.
     */
    protected void checkLeaks() {
        log.info("---------checking for leaks:");
        Set<EntityId> leakedEncounterSpawnOwners = new HashSet<>();
        int leakedMobCount = 0;
        for( EntityId id : ed.findEntities(null, AgentType.class, ObjectTypeInfo.class, SpawnPosition.class) ) {
            log.info("Existing mob:" + id);
            // Animals share one type name, so the more specific ObjectName is used to tell them
            // apart.
            String type = ed.getComponent(id, ObjectTypeInfo.class).getTypeName(ed);
            if( "Animal".equals(type) ) {
                type = ed.getComponent(id, ObjectName.class).getName(ed);
            }
            log.info("  type:" + type);
            log.info("  zone:" + ed.getComponent(id, SpawnPosition.class).getBinId());
            
            if( "Butterfly".equals(type) ) {
                OwnedBy ownedBy = ed.getComponent(id, OwnedBy.class);
                log.info("  ownedBy:" + ownedBy);
                leakedMobCount++;
                // Owner ids collected here are later compared with the encounter entities found
                // below.
                if( ownedBy != null ) {
                    leakedEncounterSpawnOwners.add(ownedBy.getOwner());
                } else {
                    log.warn("  has no owner");
                }
                log.info("  bufferly agent type:" + ed.getComponent(id, AgentType.class));
                log.info("  body pos:" + ed.getComponent(id, BodyPosition.class));
            }
            
            if( "Bird".equals(type) ) {
                OwnedBy ownedBy = ed.getComponent(id, OwnedBy.class);
                log.info("  ownedBy:" + ownedBy);
                leakedMobCount++;
                if( ownedBy != null ) {
                    leakedEncounterSpawnOwners.add(ownedBy.getOwner());
                } else {
                    log.warn("  has no owner");
                }
                log.info("  bird agent type:" + ed.getComponent(id, AgentType.class)); 
                log.info("  body pos:" + ed.getComponent(id, BodyPosition.class));                
            }
            
        }
        
        Set<EntityId> leakedEncounters = new HashSet<>();
        for( EntityId id : ed.findEntities(ObjectTypeInfo.typeFilter("ButterflyEncounter", ed), ObjectTypeInfo.class) ) {
            leakedEncounters.add(id);
            log.info("Found existing butterfly encounter:" + id);
        }
        for( EntityId id : ed.findEntities(ObjectTypeInfo.typeFilter("BirdEncounter", ed), ObjectTypeInfo.class) ) {
            leakedEncounters.add(id);
            log.info("Found existing bird encounter:" + id);
        }
        Set<EntityId> leakedTriggers = new HashSet<>();
        for( EntityId id : ed.findEntities(null, EncounterTrigger.class) ) {
            leakedTriggers.add(id);
            ObjectTypeInfo typeInfo = ed.getComponent(id, ObjectTypeInfo.class);
            String type = typeInfo == null ? null : typeInfo.getTypeName(ed);
            log.info("Found trigger:" + id + " type:" + type);
            for( EntityId mob : ed.findEntities(OwnedBy.filter(id), OwnedBy.class, ShapeInfo.class, AgentType.class) ) {
                log.info("  spawn:" + mob);
            }
        }
        log.info("Leaked mobs:" + leakedMobCount + " leakedEncounters:" + leakedEncounters.size());
        // Copied before removeAll so the source sets stay intact for the later comparisons; e.g.
        // owners {A,B} minus encounters {A} leaves {B}.
        Set<EntityId> check = new HashSet<>(leakedEncounterSpawnOwners);
        check.removeAll(leakedEncounters);
        log.info("Unmatched encounter spawn owners:" + check);
        check = new HashSet<>(leakedTriggers);
        check.removeAll(leakedEncounters);
        log.info("Unmatched encounter spawn owners:" + check);
        check = new HashSet<>(leakedEncounters);
        check.removeAll(leakedTriggers);
        log.info("Unmatched encounter spawn owners:" + check);
    } 

    /**
     * With create false this only looks up and may return null; with create true a missing entry
     * is built, which also runs its validity check.
     */
    protected Encounter getEncounter( EntityId entityId, boolean create ) {
        Encounter result = encounterIndex.get(entityId);
        if( result == null && create ) {
            result = new Encounter(entityId);
            encounterIndex.put(entityId, result);
        }
        return result;
    }

    protected Encounter acquireEncounter( EntityId entityId ) {
        log.info("acquireEncounter(" + entityId + ") standard-mobs");
        Encounter encounter = getEncounter(entityId, true);
        // The returned encounter has already counted this reference.
        encounter.acquire();
        return encounter;
    }

    protected void releaseEncounter( EntityId entityId ) {
        log.info("releaseEncounter(" + entityId + ") standard-mobs");
        // Reads the index directly so a release never creates an entry.
        Encounter encounter = encounterIndex.get(entityId);
        if( encounter == null ) {
            // Probably a leak, but nothing to release here
            return;
        }
        // True means the count reached zero or below, so the entry is dropped and a later acquire
        // builds a fresh Encounter with a new validity check.
        if( encounter.release() ) {
            encounterIndex.remove(entityId);
        }
    }

    protected void addActiveZone( long zoneId ) {
        if( log.isTraceEnabled() ) {
            log.trace("activateZone(" + zoneId + ")");
        }

        // Mark things as needing an update the next time through.
        // Still make sure it's only called from the game thread
        assert Thread.currentThread() == gameThread;

        // Set.add returns false for a zone already active, so duplicate activations don't force a
        // filter rebuild.
        if( activeZones.add(zoneId) ) {
            this.filterInvalid = true;
        }
    }

    protected void removeActiveZone( long zoneId ) {
        if( log.isTraceEnabled() ) {
            log.trace("deactivateZone(" + zoneId + ")");
        }

        // Mark things as needing an update the next time through.
        // Still make sure it's only called from the game thread
        assert Thread.currentThread() == gameThread;

        // Set.remove returns false for an unknown zone, so the filter is only rebuilt on a real
        // change.
        if( activeZones.remove(zoneId) ) {
            this.filterInvalid = true;
        }
    }

    protected void recalculateFilter() {
        if( log.isTraceEnabled() ) {
            log.trace("recalculateFilter() zone count:" + activeZones.size());
        }

        filterInvalid = false;

        if( activeZones.isEmpty() ) {
            // A filter that can never match anything, so no triggers
            // are tracked while there are no active zones.
            ComponentFilter<EncounterTrigger> f1 = EncounterTrigger.zoneFilter(1);
            ComponentFilter<EncounterTrigger> f2 = EncounterTrigger.zoneFilter(0);

            triggers.setFilter(Filters.and(EncounterTrigger.class, f1, f2));
            return;
        }

        // One zone filter per active zone, OR-ed together: zones {3, 7} give a filter matching
        // triggers in zone 3 or zone 7. The array is created raw because Java can't create an
        // array of a parameterized type.
        ComponentFilter<EncounterTrigger>[] filterArray = new ComponentFilter[activeZones.size()];
        int index = 0;
        for( Long zoneId : activeZones ) {
            filterArray[index++] = EncounterTrigger.zoneFilter(zoneId);
        }
        triggers.setFilter(Filters.or(EncounterTrigger.class, filterArray));
    }

    /**
     * Counts the triggers pointing at one encounter entity. Only transitions matter: the first
     * acquire spools activation, and the release that brings the count to zero spools
     * deactivation. Each spooled action rechecks the count when it runs, so a quick
     * acquire/release pair does not run a stale action.
     */
    private class Encounter {

        private EntityId entityId;
        private int useCount; // number of active Triggers
        /**
         * Fixed at construction; an invalid encounter is still counted but never has its actions
         * run.
         */
        private boolean valid;

        /**
         * Set only after activateEncounter succeeds, so activation is not repeated while already
         * active; cleared after a deactivation attempt.
         */
        private boolean activated;

        public Encounter( EntityId entityId ) {
            this.entityId = entityId;

            // Only types that have an activateEncounter action are valid encounters
            valid = gameActions.getType(entityId).findAction("activateEncounter") != null;
            if( !valid ) {
                log.warn("Encounter entity:" + entityId + " is not a valid encounter type:" 
                            + gameActions.getType(entityId));
            }
        }

        public void acquire() {
            if( log.isTraceEnabled() ) {
                log.trace("acquire():" + entityId);
            }
            useCount++;
            log.info("acquire():" + entityId + " useCount:" + useCount + " valid:" + valid + " standard-mobs");
            // Example: two triggers share the encounter; the first acquire takes the count from 0
            // to 1 and spools activation, the second takes it to 2 and spools nothing.
            if( useCount == 1 && valid ) {

                gameActions.spool(()->{

                    // Make sure the use count hasn't gone back to zero in the
                    // interim, which would mean we'd activate with nothing to
                    // deactivate.
                    if( useCount > 0 && !activated ) {
                        try {
                            // Use count went from 0 to 1 and the encounter is valid
                            log.info("calling activateEncounter on:" + entityId + " should run standard-mobs");
                            gameActions.runAction(entityId, "activateEncounter");
                            // Skipped when the action throws, leaving activated false so a later
                            // 0-to-1 transition can try again.
                            activated = true;
                        } catch( Exception e ) {
                            log.error("Error activating encounter:" + entityId, e);
                        }
                    } else {
                        log.info("Not activating " + entityId + " because it's already deactivated again. standard-mobs");
                    }
                });
            }
        }

        public boolean release() {
            if( log.isTraceEnabled() ) {
                log.trace("release():" + entityId);
            }
            useCount--;
            // Counts below zero are logged but not clamped.
            if( useCount < 0 ) {
                log.warn("Use count went below 0 for:" + entityId);
            }
            log.info("release():" + entityId + " useCount:" + useCount + " valid:" + valid + " standard-mobs");
            // Example: from a count of 2, one release leaves 1 and spools nothing; the next
            // reaches 0 and spools deactivation.
            if( useCount == 0 && valid ) {

                gameActions.spool(()->{
                    log.info("spooled release():" + entityId + " useCount:" + useCount + " activated:" + activated + " standard-mobs"); 
                    // Make sure the use count hasn't gone back up in the interim,
                    // which would mean we'd activate before deactivating the old
                    // 'state'
                    if( useCount <= 0 ) {
                        try {
                            // Use count went from 1 to 0 and the encounter is valid
                            log.info("calling deactivateEncounter on:" + entityId + " should run standard-mobs");
                            gameActions.runAction(entityId, "deactivateEncounter");
                        } catch( Exception e ) {
                            log.error("Error deactivating encounter:" + entityId, e);
                        }
                        // Cleared even when the action threw, so the encounter is treated as
                        // inactive either way.
                        activated = false;
                    } else {
                        log.info("Not deactivating " + entityId + " because it's active again. standard-mobs");
                    }                    
                });
            }
            // The caller drops the index entry when this is true.
            return useCount <= 0;
        }
    }

    /**
     *  Keeps track of the encounter references and handles making sure
     *  that they are released when the trigger goes away.
     */
    private class Trigger {

        private Entity entity;
        /**
         * Last seen component value, compared with equals to ignore updates that don't change it;
         * its encounter id is what gets released.
         */
        private EncounterTrigger lastTrigger;
        private Encounter encounter;

        public Trigger( Entity entity ) {
            this.entity = entity;
        }

        public void update() {
            EncounterTrigger t = entity.get(EncounterTrigger.class);
            log.info("update() trigger:" + t + "  last:" + lastTrigger + " standard-mobs");
            // An unchanged component means the needed encounter reference is already held.
            if( Objects.equals(t, lastTrigger) ) {
                return;
            }
            if( lastTrigger != null ) {
                // Release the old encounter first because if it's the same
                // object just different params then the encounter shouldn't
                // whipsaw.
                releaseEncounter(lastTrigger.getEncounterId());
            }
            // When the component is gone, t is null and the trigger ends up holding no reference.
            lastTrigger = t;
            if( lastTrigger != null ) {
                this.encounter = acquireEncounter(lastTrigger.getEncounterId());
            }
        }

        public void release() {
            // Only releases when a reference is held, so a trigger whose component was null
            // releases nothing.
            if( lastTrigger != null ) {
                releaseEncounter(lastTrigger.getEncounterId());
            }
        }
    }

    /**
     * Keeps one Trigger per EncounterTrigger entity that passes the current zone filter; entities
     * falling outside a rebuilt filter are removed and so release their encounters.
     */
    private class EncounterTriggerContainer extends EntityContainer<Trigger> {

        public EncounterTriggerContainer( EntityData ed ) {
            super(ed, EncounterTrigger.class);
        }

        @Override
        public void setFilter( ComponentFilter filter ) {
            super.setFilter(filter);
        }

        @Override
        protected Trigger addObject( Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("addTrigger(" + e + ")");
            }
            log.info("addTrigger(" + e + ") standard-mobs");

            Trigger trigger = new Trigger(e);
            // A new trigger goes through the same update path, so its first acquire happens when
            // it is added.
            updateObject(trigger, e);
            return trigger;
        }

        @Override
        protected void updateObject( Trigger object, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("updateTrigger(" + object + ", " + e + ")");
            }
            log.info("updateTrigger(" + object + ", " + e + ") standard-mobs");

            object.update();
        }

        @Override
        protected void removeObject( Trigger object, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("removeTrigger(" + object + ", " + e + ")");
            }
            log.info("removeTrigger(" + object + ", " + e + ") standard-mobs");

            // Gives back the trigger's encounter reference when the entity leaves the set.
            object.release();
        }
    }

    /**
     * Forwards activation callbacks into the zone set; the thread assertions there require these
     * calls to arrive on the game thread.
     */
    private class ZoneObserver implements ActivationZoneListener {

        @Override
        public void activateZone( long zoneId ) {
            log.info("activateZone(" + zoneId + ") standard-mobs");
            addActiveZone(zoneId);
        }

        @Override
        public void deactivateZone( long zoneId ) {
            log.info("deactivateZone(" + zoneId + ") standard-mobs");
            removeActiveZone(zoneId);
        }
    }

}
