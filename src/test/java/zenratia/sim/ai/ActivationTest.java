/*
 * Runs GameServer instances to check that player positions activate the zones around them, and
 * that Bird agents switch between level 0 with an AgentDriver and level 2 without one. A zone
 * listener and encounter actions record signed zone or entity ids into concurrent lists, which the
 * test compares with column sets built from ColumnId. Work that must run on the game loop is
 * queued with GameActionSystem.spool. The frames helper uses the same queue to let frames pass
 * before asserting that nothing more happened.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.ColumnId;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameConstants;
import zenratia.GameServer;
import zenratia.es.AgentType;
import zenratia.es.EncounterTrigger;
import zenratia.es.ObjectTypeInfo;
import zenratia.sim.GameActionSystem;
import zenratia.sim.ObjectType;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.TestSupport.await;

class ActivationTest {

    @Test
    void playersActivateZonesAndTheirAgents( @TempDir Path dir ) {
        GameServer server = new GameServer(dir.toFile());
        server.start();
        EntityId low, high;
        try {
            EntityData ed = server.getEntityData();
            AgentActivationSystem activation = server.getSystems().get(AgentActivationSystem.class);
            AgentSystem agents = server.getSystems().get(AgentSystem.class);
            GameActionSystem actions = server.getSystems().get(GameActionSystem.class);
            List<String> events = new CopyOnWriteArrayList<>();
            // Records every thread the listener code runs on; the final count of 1 shows
            // registration and callbacks all share the game loop thread.
            Set<Thread> threads = ConcurrentHashMap.newKeySet();
            actions.spool(() -> {
                threads.add(Thread.currentThread());
                activation.addActivationZoneListener(new ActivationZoneListener() {
                    public void activateZone( long zoneId ) {
                        threads.add(Thread.currentThread());
                        events.add("+" + zoneId);
                    }
                    public void deactivateZone( long zoneId ) {
                        threads.add(Thread.currentThread());
                        events.add("-" + zoneId);
                    }
                });
            });
            // Lets the listener registration run before any player exists, so no activation is
            // missed.
            frames(actions, 1);
            // near, 24 m from the player on each axis, lies inside the 5 by 5 column square around
            // it, while far, 184 m away along x, lies outside it.
            EntityId near = agent(ed, 40, 40, 2);
            EntityId far = agent(ed, 200, 40, 2);

            EntityId p1 = player(ed, 16, 16);
            await("near agent active", () -> level(ed, near) == 0 && agents.getAgentDriver(near) != null);
            // 25 activations, one for each column in the 5 by 5 square around the player's column.
            await("zones active", () -> zones(events, "+").equals(columns(16, 16)));
            assertEquals(2, level(ed, far));

            // Zones shared by two players stay active while one of them remains
            EntityId p2 = player(ed, 20, 20);
            await("second player", () -> activation.getDiagnostics().startsWith("active players:2"));
            ed.removeEntity(p1);
            await("first player gone", () -> activation.getDiagnostics().startsWith("active players:1"));
            frames(actions, 2);
            assertEquals(25, events.size());
            assertEquals(0, level(ed, near));

            // Moving five columns away swaps every zone, activations first
            ed.getComponent(p2, BodyPosition.class).addFrame(1, null, new Vec3d(176, 10, 16), new Quatd(), true);
            await("far agent active", () -> level(ed, far) == 0 && agents.getAgentDriver(far) != null);
            await("near agent passive", () -> level(ed, near) == 2 && agents.getAgentDriver(near) == null);
            await("zones swapped", () -> zones(events, "-").equals(columns(16, 16)) && events.size() == 75);
            assertEquals(columns(176, 16), zones(events.subList(25, 50), "+"));

            // With no players left, the last 25 zones deactivate, bringing the total to 100.
            ed.removeEntity(p2);
            await("far agent passive", () -> level(ed, far) == 2);
            await("zones inactive", () -> activation.getDiagnostics().contains("active zones:0") && events.size() == 100);
            assertEquals(columns(176, 16), zones(events.subList(75, 100), "-"));
            assertEquals(1, threads.size());

            low = agent(ed, 1000, 1000, 1);
            // No player is near 1000, 1000, yet high gets a driver from its starting level 0
            // alone.
            high = agent(ed, 1000, 1000, 0);
            await("high agent driven", () -> agents.getAgentDriver(high) != null);
        } finally {
            server.stop();
        }
        // Agents left active are made passive at the next start
        server = new GameServer(dir.toFile());
        server.start();
        try {
            assertEquals(2, level(server.getEntityData(), low));
            assertEquals(2, level(server.getEntityData(), high));
        } finally {
            server.stop();
        }
    }

    @Test
    void encountersRunOncePerActivation( @TempDir Path dir ) {
        GameServer server = new GameServer(dir.toFile());
        server.start();
        // Kept so stderr is restored in finally even when an assertion fails.
        PrintStream err = System.err;
        try {
            EntityData ed = server.getEntityData();
            GameActionSystem actions = server.getSystems().get(GameActionSystem.class);
            List<String> runs = new CopyOnWriteArrayList<>();
            ObjectType birds = actions.getType("BirdEncounter");
            birds.addAction("activateEncounter", (target, args) -> runs.add("+" + target));
            birds.addAction("deactivateEncounter", (target, args) -> runs.add("-" + target));
            // EmptyEncounter has only a deactivate action; it is expected to be logged as not
            // valid and never to add a run.
            actions.getType("EmptyEncounter").addAction("deactivateEncounter", (target, args) -> runs.add("-" + target));

            EntityId encounter = entity(ed, ObjectTypeInfo.create("BirdEncounter", ed));
            EntityId empty = entity(ed, ObjectTypeInfo.create("EmptyEncounter", ed));
            long zone = ColumnId.fromWorld(16, 10, 16).getId();
            // An encounter entity with no type is logged as not valid and the others still run
            EntityId untyped = ed.createEntity();
            entity(ed, new EncounterTrigger(untyped, zone, EncounterTrigger.TYPE_TEMPORARY));
            // t1 and t2 trigger the same encounter in the same zone, so it must run once while
            // either of them remains.
            EntityId t1 = entity(ed, new EncounterTrigger(encounter, zone, EncounterTrigger.TYPE_TEMPORARY));
            EntityId t2 = entity(ed, new EncounterTrigger(encounter, zone, EncounterTrigger.TYPE_TEMPORARY));
            entity(ed, new EncounterTrigger(empty, zone, EncounterTrigger.TYPE_TEMPORARY));
            String on = "+" + encounter, off = "-" + encounter;

            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // Sends each byte both to the buffer read by the log checks and to the original
            // stream.
            System.setErr(new PrintStream(new OutputStream() {
                public void write( int b ) {
                    log.write(b);
                    err.write(b);
                }
            }, true));
            EntityId player = player(ed, 16, 16);
            await("activated", () -> runs.equals(List.of(on)));
            // The two extra frames show that the second trigger did not start a second run.
            frames(actions, 2);
            assertEquals(List.of(on), runs);
            assertTrue(log.toString().contains("Encounter entity:" + empty + " is not a valid encounter type"));
            assertTrue(log.toString().contains("Encounter entity:" + untyped + " is not a valid encounter type"));

            ed.removeEntity(t1);
            frames(actions, 2);
            assertEquals(List.of(on), runs);

            // The zone's deactivation releases the last trigger
            ed.removeEntity(player);
            await("deactivated", () -> runs.equals(List.of(on, off)));
            // Reactivating the zone runs the encounter again; removing t2 afterwards deactivates
            // it at once, because t2 was its last trigger.
            player(ed, 16, 16);
            await("activated again", () -> runs.equals(List.of(on, off, on)));
            ed.removeEntity(t2);
            await("deactivated by removal", () -> runs.equals(List.of(on, off, on, off)));
            frames(actions, 2);
            assertEquals(List.of(on, off, on, off), runs);
        } finally {
            System.setErr(err);
            server.stop();
        }
    }

    /**
     *  Waits until the game loop has run the given number of further frames.
     */
    private static void frames( GameActionSystem actions, int count ) {
        // Each iteration waits for its own task before queuing the next, so the tasks run one
        // after another.
        for( int i = 0; i < count; i++ ) {
            AtomicBoolean done = new AtomicBoolean();
            actions.spool(() -> done.set(true));
            await("frame", done::get);
        }
    }

    private static EntityId entity( EntityData ed, EntityComponent... components ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, components);
        return id;
    }

    private static EntityId agent( EntityData ed, double x, double z, int level ) {
        return entity(ed, ObjectTypeInfo.create("Bird", ed), AgentType.create("Bird", level, ed),
                      new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(x, 10, z)));
    }

    private static EntityId player( EntityData ed, double x, double z ) {
        // A player here is a typed entity with a rig shape and a BodyPosition holding one frame at
        // x, z; it gets no SpawnPosition or Mass.
        BodyPosition pos = new BodyPosition(3);
        pos.addFrame(0, null, new Vec3d(x, 10, z), new Quatd(), true);
        return entity(ed, ObjectTypeInfo.create("PlayerCharacter", ed), ShapeInfo.create("man.rig", 1, ed), pos);
    }

    private static int level( EntityData ed, EntityId id ) {
        return ed.getComponent(id, AgentType.class).getLevel();
    }

    /**
     *  The ids of the columns within two columns of the one holding x, z.
     */
    private static Set<Long> columns( double x, double z ) {
        Set<Long> result = new HashSet<>();
        // Steps whole 32 m columns from -2 to 2 on each axis, giving the 25 ids of a 5 by 5
        // square.
        for( int i = -2; i <= 2; i++ ) {
            for( int j = -2; j <= 2; j++ ) {
                result.add(ColumnId.fromWorld(x + i * 32, 10, z + j * 32).getId());
            }
        }
        return result;
    }

    private static Set<Long> zones( List<String> events, String sign ) {
        // Drops the sign and collects the ids into a set, so order and repeats are ignored.
        return events.stream().filter(e -> e.startsWith(sign))
                     .map(e -> Long.valueOf(e.substring(1))).collect(Collectors.toSet());
    }
}
