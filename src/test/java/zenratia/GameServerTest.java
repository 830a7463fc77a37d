/*
 * Starts a GameServer over a temporary folder and checks three behaviours: console input runs
 * through the global command shell, and child shells share its commands and variables; the world
 * age is stored while the server runs, and after a restart the clock resumes from the stored age;
 * temporary objects left in the entity data are removed both at start and at stop. Each test stops
 * the server in a finally block, so a failing assertion still shuts it down.
 */
package zenratia;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.es.DefaultEntityData;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.es.ObjectTypeInfo;
import zenratia.es.TemporaryObject;
import zenratia.shell.CommandShell;
import zenratia.shell.ShellService;
import zenratia.world.WorldManager;
import zenratia.world.WorldTime;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import static org.junit.jupiter.api.Assertions.*;

class GameServerTest {

    /**
     * The entity the tests read the stored WorldAge from, separate from the world entity whose own
     * WorldAge is set directly.
     */
    private static final EntityId SIM_ID = new EntityId(-1);

    /**
     * JUnit gives each test method a fresh folder, so no stored state passes between tests; only
     * the restart test reuses one folder within a test.
     */
    @TempDir
    Path dir;

    @Test
    void typedCommandsRunInTheGlobalShell() throws Exception {
        GameServer server = new GameServer(dir.toFile());
        server.start();
        try {
            ShellService<EntityId> shells = server.getShell();
            List<String> out = new ArrayList<>();
            shells.getGlobalShell().setOutput(out::add);
            shells.getGlobalShell().put("x", "y");
            // "nope" has no command, and "${1+2}" and "$x" expand to 3 and y; "exit" stops
            // reading, so the final "echo after" never reaches the output.
            server.runConsole(new StringReader("help\nhelp echo\nnope\necho a ${1+2} $x\nexit\necho after\n"));
            // The first two lines come from "help", the next six from "help echo", then the
            // unknown-command message and the expanded echo.
            assertEquals(List.of(
                    "echo <args> - Prints the specified arguments to the console.",
                    "help [command] - shows the help for all commands or a specific command.",
                    "echo <args> - Prints the specified arguments to the console.",
                    "Where <args> is any text and can include variable substituion",
                    "using the $ref or ${ref} syntax.", "", "Example:",
                    "echo Test:$System.properties['user.home']",
                    "Command not found:nope",
                    "a 3 y"), out);

            List<String> childOut = new ArrayList<>();
            CommandShell child = shells.createChildShell(new EntityId(7), new ActionEnvironment<>(), childOut::add);
            // The child has its own output, yet "$x" still prints y, so variables set on the
            // global shell are visible from the child.
            child.execute("echo $x");
            assertEquals(List.of("y"), childOut);
            assertEquals(shells.getGlobalShell().getCommands().keySet(), child.getCommands().keySet());
            // The child is registered under the entity id it was created for.
            assertSame(child, shells.getShell(new EntityId(7)));
            // A nested shell without its own output writes to its parent's
            shells.createChildShell(new EntityId(8), new ActionEnvironment<>()).execute("echo $x");
            assertEquals("y", out.get(out.size() - 1));
            // A second child for entity 7 is refused while the first is still registered.
            assertThrows(IllegalArgumentException.class,
                         () -> shells.createChildShell(new EntityId(7), new ActionEnvironment<>()));
        } finally {
            server.stop();
        }
    }

    @Test
    void worldClockGoesOnAcrossARestart() {
        GameServer server = new GameServer(dir.toFile());
        server.start();
        long stored;
        EntityId world;
        try {
            EntityData ed = server.getEntityData();
            WorldTime time = server.getSystems().get(WorldTime.class);
            world = server.getSystems().get(WorldManager.class).getWorldEntity();
            // A freshly created world starts at age zero.
            assertEquals(0, ed.getComponent(world, WorldAge.class).getAge());

            // Stored about once a second: three ages over two seconds
            LinkedHashSet<Long> ages = new LinkedHashSet<>();
            // Polls the stored age; the LinkedHashSet drops repeated readings of the same value
            // and keeps arrival order, so three entries means three distinct stored ages.
            TestSupport.await("three stored ages", () -> {
                WorldAge age = ed.getComponent(SIM_ID, WorldAge.class);
                if( age != null ) {
                    ages.add(age.getAge());
                }
                return ages.size() == 3;
            });
            Long[] a = ages.toArray(new Long[0]);
            for( int i = 1; i < 3; i++ ) {
                long gap = a[i] - a[i - 1];
                // Consecutive stored ages must be more than 1 and less than 1.5 seconds apart in
                // nanoseconds, for example 1_000_000_000 itself fails.
                assertTrue(gap > 1_000_000_000L && gap < 1_500_000_000L, "gap:" + gap);
            }
            assertTrue(time.getRealTimeNanos() >= a[2]);
            assertEquals(0, time.getBaseOffset());
            // Sets the world entity's age to 5000 seconds in nanoseconds before stopping; after
            // the restart this is expected as the base offset.
            ed.setComponent(world, new WorldAge(5_000_000_000_000L));
        } finally {
            server.stop();
        }
        // Reads the age stored at shutdown from the closed server's entity data; the restarted
        // clock must resume from it.
        stored = server.getEntityData().getComponent(SIM_ID, WorldAge.class).getAge();

        server = new GameServer(dir.toFile());
        server.start();
        try {
            WorldTime time = server.getSystems().get(WorldTime.class);
            assertEquals(world, server.getSystems().get(WorldManager.class).getWorldEntity());
            assertEquals(5_000_000_000_000L, time.getBaseOffset());
            TestSupport.await("clock moving", () -> time.getRealTimeNanos() > 0);
            long now = time.getRealTimeNanos();
            // The resumed clock must be no earlier than the stored age and less than one second
            // past it.
            assertTrue(now >= stored && now < stored + 1_000_000_000L, "now:" + now + " stored:" + stored);
        } finally {
            server.stop();
        }
    }

    @Test
    void temporaryObjectsAreRemovedAtStartAndStop() {
        File folder = dir.toFile();
        // Writes an entity with a TemporaryObject straight into the folder and closes the data, so
        // the server opens files that already hold a leftover temporary object.
        DefaultEntityData old = new DefaultEntityData(folder);
        EntityId left = old.createEntity();
        old.setComponents(left, new TemporaryObject(), new ObjectTypeInfo(1));
        old.close();

        GameServer server = new GameServer(folder);
        server.start();
        EntityId made;
        try {
            EntityData ed = server.getEntityData();
            // Both components of the leftover entity are gone, not only its TemporaryObject
            // marker.
            assertNull(ed.getComponent(left, ObjectTypeInfo.class));
            assertNull(ed.getComponent(left, TemporaryObject.class));
            made = ed.createEntity();
            ed.setComponent(made, new TemporaryObject());
        } finally {
            server.stop();
        }
        DefaultEntityData after = new DefaultEntityData(folder);
        // Reopening after stop shows the temporary object made during the run was removed, while
        // the WorldSeed entity is still present.
        assertNull(after.getComponent(made, TemporaryObject.class));
        assertNotNull(after.findEntity(null, WorldSeed.class));
    }
}
