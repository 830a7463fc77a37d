/*
 * Runs as an IterationProcessor. onStart creates the player and agent containers, each onIterate
 * runs one pass, and onStop discards the containers. In each pass, players are moved first, which
 * acquires and releases zones. If the zone set changed, the agent filter is rebuilt, and finally
 * the agents are updated against that filter, which resets or raises their AgentType level. The
 * counters are AtomicIntegers, so getDiagnostics can read them from another thread while the zone
 * map and flags stay with the iterating thread.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.event.ErrorEvent;
import com.simsilica.event.EventBus;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnId;
import com.simsilica.thread.IterationProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import zenratia.GameConstants;
import zenratia.es.AgentType;
import zenratia.es.ObjectTypeInfo;
import zenratia.sim.GameActionSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages which agents are at which activation levels.
 *  Keeps a use-counted map of the zones around every player,
 *  updated as players change columns.  Whenever the zone set
 *  changes, the agent filter is rebuilt from the spawn bins of
 *  those zones, and listeners are notified as zones are
 *  activated and deactivated.
 */
public class AgentActivationProcessor implements IterationProcessor {

    static Logger log = LoggerFactory.getLogger(AgentActivationProcessor.class);

    private EntityData ed;
    private PlayerContainer players;
    /**
     * Set only in iterate, after a container update reports a change; read by getDiagnostics.
     */
    private AtomicInteger activePlayers = new AtomicInteger();

    private AgentContainer agents;
    private AtomicInteger activeAgents = new AtomicInteger();

    /**
     * Set when a zone is first acquired or finally released; resetZoneFilter clears it, so the
     * filter is rebuilt at most once per pass.
     */
    private boolean filterInvalid = true;

    /**
     * Neighbour radius passed to visitNeighbors, one column wider than ZONE_RADIUS.x.
     */
    private int xzRadius = GameConstants.ZONE_RADIUS.x + 1;

    /**
     * Holds a Zone for each column that at least one player's neighbourhood covers; an entry is
     * removed once its use count drops to zero.
     */
    private Map<ColumnId, Zone> zoneIndex = new HashMap<>();
    private AtomicInteger activeZones = new AtomicInteger();
    private GameActionSystem gameActions;

    private List<ActivationZoneListener> listeners;

    public AgentActivationProcessor(EntityData ed, GameActionSystem gameActions, List<ActivationZoneListener> listeners) {
        this.ed = ed;

        this.gameActions = gameActions;
        this.listeners = listeners;
    }

    public String getDiagnostics() {
        return String.format("active players:%d, active zones:%d, active agents:%d",
                activePlayers.get(), activeZones.get(), activeAgents.get());
    }

    /**
     * Spools a world action through GameActionSystem; a RuntimeException is logged and not
     * rethrown.
     */
    protected void runAction( String action, Object... args ) {

        log.info("runAction(" + action + " " + Arrays.asList(args) + ")");

        try {
            gameActions.spoolWorldAction(action, args);
        } catch( RuntimeException e ) {
            log.error("Error running:" + action + " with:" + Arrays.asList(args), e);
        }
    }

    @Override
    public void onStart() {

        players = new PlayerContainer(ed);
        players.start();

        // The agent filter is set before start, so the first load only brings in agents that the
        // current zones allow.
        agents = new AgentContainer(ed);
        resetZoneFilter();
        agents.start();
    }

    @Override
    public void onIterate() {
        // Catching here logs the failure and publishes it as a fatal ErrorEvent, instead of
        // letting it escape the iteration.
        try {
            iterate();
        } catch( RuntimeException e ) {
            log.error("Error during iteration", e);
            EventBus.publish(ErrorEvent.fatalError, new ErrorEvent(e));
        }
    }

    @Override
    public void onStop() {
        players.stop();
        players = null;

        agents.stop();
        agents = null;
    }

    protected void iterate() {

        if( players.update() ) {
            activePlayers.set(players.size());
        }

        // Players move before the filter check, so zone changes from this pass apply to the agent
        // update in the same pass.
        for( Player player : players.getArray() ) {
            player.update();
        }

        // Update the filter if needed
        if( filterInvalid ) {
            resetZoneFilter();
            activeZones.set(zoneIndex.size());
        }

        // And now just iterate over the agents within the filter.
        if( agents.update() ) {
            activeAgents.set(agents.size());
        }
    }

    protected void resetZoneFilter() {
        filterInvalid = false;

        // With no active zone, the filter requires bin 0 and bin 1 at once, and a single bin value
        // cannot meet both, so no agents are loaded.
        if( zoneIndex.isEmpty() ) {
            agents.setFilter(Filters.and(SpawnPosition.class,
                    SpawnPosition.binFilter(0),
                    SpawnPosition.binFilter(1)));
            return;
        }

        ComponentFilter[] zoneFilters = new ComponentFilter[zoneIndex.size()];
        int index = 0;
        // Builds one bin filter per active column and ORs them, so zones {A, B} give or(bin A, bin
        // B).
        for( ColumnId id : zoneIndex.keySet() ) {
            zoneFilters[index++] = SpawnPosition.binFilter(id.getId());
        }
        agents.setFilter(Filters.or(SpawnPosition.class, zoneFilters));
    }

    protected Zone getZone( ColumnId columnId, boolean create ) {
        Zone result = zoneIndex.get(columnId);
        if( result == null && create ) {
            result = new Zone(columnId);
            zoneIndex.put(columnId, result);
        }

        return result;
    }

    protected void acquireZone( ColumnId columnId ) {
        if( log.isTraceEnabled() ) {
            log.trace("acquireZone(" + columnId + ")");
        }

        Zone zone = getZone(columnId, true);
        // acquire returns true only when the count goes from 0 to 1, so the rebuild and the
        // activate event happen once per zone.
        if( zone.acquire() ) {
            // Then we have a new zone
            this.filterInvalid = true;

            // Fire off the entering
            fireActivateZone(columnId);
        }
    }

    protected void releaseZone( ColumnId columnId ) {
        if( log.isTraceEnabled() ) {
            log.trace("releaseZone(" + columnId + ")");
        }

        Zone zone = getZone(columnId, false);
        // Releasing an unknown column only logs; it never creates a zone.
        if( zone == null ) {
            log.warn("deactivating non-existent zone:" + columnId);
            return;
        }

        if( zone.release() ) {
            zoneIndex.remove(columnId);

            this.filterInvalid = true;

            // Fire off the leaving
            fireDeactivateZone(columnId);
        }
    }

    protected void fireActivateZone( ColumnId columnId ) {
        for( ActivationZoneListener l : listeners ) {
            l.activateZone(columnId.getId());
        }
    }

    protected void fireDeactivateZone( ColumnId columnId ) {
        for( ActivationZoneListener l : listeners ) {
            l.deactivateZone(columnId.getId());
        }
    }

    /**
     * Counts how many players have this column in their neighbourhood.
     */
    private class Zone {

        private ColumnId id;
        private int useCount = 0;

        public Zone( ColumnId id ) {
            this.id = id;
        }

        public boolean acquire() {
            useCount++;
            return useCount == 1;
        }

        public boolean release() {
            useCount--;
            // Any count at or below zero reports the zone as free, so its entry is dropped.
            return useCount <= 0;
        }
    }

    /**
     * Tracks entities with SpawnPosition and AgentType, limited to agents whose spawn bin passes
     * the current zone filter.
     */
    private class AgentContainer extends EntityContainer<AgentType> {

        public AgentContainer( EntityData ed ) {
            super(ed, SpawnPosition.class, AgentType.class);
        }

        @Override
        public void setFilter( ComponentFilter filter ) {
            if( log.isTraceEnabled() ) {
                log.trace("AgentContainer.setFilter(" + filter + ")");
            }
            super.setFilter(filter);
        }

        @Override
        protected AgentType addObject( Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("AgentContainer.addObject(" + e.getId() + ")");
            }

            AgentType type = e.get(AgentType.class);

            // Make sure the entity is always set to the lowest level
            // by default.
            if( type.getLevel() != 0 ) {
                e.set(type.changeLevel(0));
            }

            return type;
        }

        @Override
        protected void updateObject( AgentType type, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("updateObject(" + e + ")");
            }
        }

        @Override
        protected void removeObject( AgentType type, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("AgentContainer.removeObject(" + e.getId() + ")");
            }

            // Removal happens either when the agent lost its component or when it left the filter.
            // Level 2 is written only in the second case, which is detected by the component still
            // being present.
            if( ed.getComponent(e.getId(), AgentType.class) != null ) {
                // The agent still exists but no longer matches the zone filter,
                // so set its level before releasing it.
                ed.setComponent(e.getId(), type.changeLevel(2));
            }
        }
    }

    private class Player {

        private EntityId entityId;
        private BodyPosition pos;
        private Vec3i loc;
        private ColumnId columnId;
        /**
         * Columns this player currently holds a use on; each member was acquired exactly once.
         */
        private Set<ColumnId> zoneIds = new HashSet<>();

        public Player( Entity entity ) {
            this.entityId = entity.getId();
            this.pos = entity.get(BodyPosition.class);
        }

        protected void updateColumnId( ColumnId columnId ) {
            if( columnId == null ) {
                return;
            }

            // See if the current column ID is the same as the last column ID
            if( this.columnId != null && this.columnId.getId() == columnId.getId() ) {
                return;
            }

            ColumnId oldColumnId = this.columnId;
            this.columnId = columnId;
            if( log.isTraceEnabled() ) {
                log.trace(entityId + ":updateColumnId(" + columnId + ")");
            }

            // If we get here then we've changed columns... which means we may be entering
            // and leaving some zones.
            Set<ColumnId> newZones = new HashSet<>();
            // Each neighbour already in the old set is taken out of it and kept. A neighbour not
            // found there is new and gets acquired. After the visit, the old set holds only the
            // columns that were left behind. For example, moving one column east acquires the new
            // eastern strip and releases the western strip, while the overlap keeps its counts.
            columnId.visitNeighbors(xzRadius, neighborId -> {
                newZones.add(neighborId);

                // If we actually failed to remove it then this is
                // a new one that we're entering
                if( !zoneIds.remove(neighborId) ) {
                    acquireZone(neighborId);
                }
            });

            // Remove the ones we aren't in anymore
            for( ColumnId id : zoneIds ) {
                releaseZone(id);
            }

            // Update the zone IDs
            this.zoneIds = newZones;
        }

        public void update() {

            Vec3d loc = pos.getLastLocation();
            // No location yet, for example before the body has been placed, means no zones are
            // taken.
            if( loc == null ) {
                return;
            }

            // First, see if the player moved to another loc
            Vec3i newLoc = loc.floor();
            if( newLoc.equals(this.loc) ) {
                return;
            }
            this.loc = newLoc;

            updateColumnId(ColumnId.fromWorld(loc.x, loc.y, loc.z));
        }

        /**
         * Drops this player's use on every held column; zones that reach zero are removed and
         * deactivated.
         */
        public void release() {
            for( ColumnId columnId : zoneIds ) {
                releaseZone(columnId);
            }
        }
    }

    private class PlayerContainer extends EntityContainer<Player> {

        public PlayerContainer( EntityData ed ) {
            super(ed, ObjectTypeInfo.class, BodyPosition.class, ShapeInfo.class);
            // Only entities whose type is PlayerCharacter count as players.
            setFilter(ObjectTypeInfo.typeFilter("PlayerCharacter", ed));
        }

        @Override
        public Player[] getArray() {
            return super.getArray();
        }

        @Override
        protected Player addObject( Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("PlayerContainer.addObject(" + e.getId() + ")");
            }
            Player player = new Player(e);
            // updateObject here only logs; the player's first zones are acquired on the next
            // Player.update in iterate.
            updateObject(player, e);
            return player;
        }

        @Override
        protected void updateObject( Player player, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("updateObject(" + e + ")");
            }
        }

        @Override
        protected void removeObject( Player player, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("PlayerContainer.removeObject(" + e.getId() + ")");
            }

            // Releasing on removal lowers the counts, so zones that only this player held are
            // deactivated.
            player.release();
        }
    }
}
