/*
 * Tests that a running GameServer runs ScheduledAction and ScheduledTime components at their world
 * time. The first test writes a world entity with a WorldAge to an entity store in the temp
 * directory and closes it. It then starts a server on the same directory, so the calendar carries
 * that base offset. Actions added to the "Bell" type record the sim time whenever they run. The
 * second test spools two daily ScheduledTime components into one frame and checks that the earlier
 * one still runs and moves on by one period.
 */
package zenratia.sim.time;

import com.simsilica.es.DefaultEntityData;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameServer;
import zenratia.TestSupport;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.ScheduledAction;
import zenratia.es.ScheduledTime;
import zenratia.sim.GameActionSystem;
import zenratia.sim.ObjectType;
import zenratia.world.WorldTime;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import static org.junit.jupiter.api.Assertions.*;

class SchedulingSystemTest {

    @Test
    void scheduledActionsAndTimesRunAtTheirWorldTime( @TempDir Path dir ) {
        // A world whose calendar has a base offset
        DefaultEntityData old = new DefaultEntityData(dir.toFile());
        old.setComponents(old.createEntity(), new WorldSeed(1), new WorldAge(1_000_000_000_000L),
                          ObjectTypeInfo.create("World", old));
        old.close();

        // System.err is sent to a buffer so the error logged for the unknown "missing" action can
        // be checked once the server has stopped; the finally block puts the old stream back.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        GameServer server = new GameServer(dir.toFile());
        server.start();
        try {
            EntityData ed = server.getEntityData();
            WorldTime time = server.getSystems().get(WorldTime.class);
            ObjectType type = server.getSystems().get(GameActionSystem.class).getType("Bell");
            // CopyOnWriteArrayList is used because the actions append on the server's side while
            // the test thread polls and reads the lists.
            List<Long> rings = new CopyOnWriteArrayList<>();
            List<Long> ticks = new CopyOnWriteArrayList<>();
            type.addAction("ring", (target, args) -> rings.add(time.getSimTime()));
            type.addAction("onScheduledTime", (target, args) -> ticks.add(time.getSimTime()));
            EntityId bell = ed.createEntity();
            ed.setComponent(bell, ObjectTypeInfo.create("Bell", ed));

            // 60 game seconds are one real second
            EntityId missing = ed.createEntity();
            // "missing" is never added to the Bell type, so running it fails; the test expects its
            // component to be removed anyway and an error to be logged.
            ed.setComponent(missing, ScheduledAction.create(time.add(new WorldTime(6.0)), bell, "missing", ed));
            // 18 game seconds are 0.3 s of real time at the rate above.
            WorldTime at = time.add(new WorldTime(18.0));
            EntityId ring = ed.createEntity();
            ed.setComponent(ring, ScheduledAction.create(at, bell, "ring", ed));
            // 0.85 s behind, every 0.2 s: fires once now, then at its next time after now
            WorldTime start = time.add(new WorldTime(-51.0));
            // With start 0.85 s back and a 0.2 s period, the times start+0.2 to start+0.8 are
            // already past and start+1.0 is the first one after now. The schedule runs once to
            // catch up, then at start+1.0, then at start+1.2.
            ed.setComponent(bell, new ScheduledTime(start, new WorldTime(12.0)));

            TestSupport.await("three ticks", () -> ticks.size() >= 3);
            TestSupport.await("ring", () -> !rings.isEmpty());
            // getSimTime is in nanoseconds, so 1_000_000_000L is the one real second from start to
            // the first time after now.
            long next = start.getSimTime() + 1_000_000_000L;
            assertTrue(ticks.get(1) >= next && ticks.get(2) >= next + 200_000_000L, "ticks:" + ticks);
            assertTrue(rings.get(0) >= at.getSimTime());
            // One-shot ScheduledAction components are removed once they run, and so is the one
            // whose action failed.
            assertNull(ed.getComponent(ring, ScheduledAction.class));
            assertNull(ed.getComponent(missing, ScheduledAction.class));
            // Waiting for a fourth tick gives a repeated ring time to show up; a single ring means
            // the action ran only once.
            TestSupport.await("a fourth tick", () -> ticks.size() >= 4);
            assertEquals(1, rings.size());
        } finally {
            server.stop();
            System.setErr(oldErr);
        }
        // The captured log is read only after stop() and the stream restore, so every message
        // written while the server ran is in it.
        assertTrue(err.toString().contains("ERROR SchedulingSystem - Error running:missing on:"));
    }

    @Test
    void dailyTimesSetInOneFrameAllRun( @TempDir Path dir ) {
        GameServer server = new GameServer(dir.toFile());
        server.start();
        try {
            EntityData ed = server.getEntityData();
            GameActionSystem actions = server.getSystems().get(GameActionSystem.class);
            actions.getType("Clock").addAction("onScheduledTime", (target, args) -> null);
            // day is the repeat period for both clocks.
            WorldTime day = new WorldTime(0, 0, 1);
            EntityId midnight = ed.createEntity();
            EntityId morning = ed.createEntity();
            // Spooled, both are set in one frame: the new 6:00 entry must not drop the 0:00 one
            actions.spool(() -> {
                ed.setComponents(midnight, ObjectTypeInfo.create("Clock", ed),
                                 new ScheduledTime(WorldTime.parseWorldTime("0:00"), day));
                ed.setComponents(morning, ObjectTypeInfo.create("Clock", ed),
                                 new ScheduledTime(WorldTime.parseWorldTime("6:00"), day));
            });
            // The 0:00 entry has run when its next time is exactly one period later, at 0:00 on
            // the following day.
            TestSupport.await("0:00 runs and moves to the next day", () -> {
                ScheduledTime next = ed.getComponent(midnight, ScheduledTime.class);
                return next != null && next.getAtTime() == day.getSimTime();
            });
        } finally {
            server.stop();
        }
    }
}
