/*
 * Checks that SedectileManager runs its workspace function once for a sedectile, keeps the result
 * in the temp directory, and that a new manager on that directory reads the result back. The
 * counter shows the function never runs a second time, even across managers.
 */
package zenratia.world.tile;

import com.google.common.collect.Lists;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.TileId;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.world.town.InsertInfo;
import zenratia.world.town.PointOfInterest;

import static org.junit.jupiter.api.Assertions.*;

class SedectileManagerTest {

    @TempDir
    Path tempDir;

    @Test
    void buildsOnceAndReadsBackFromDisk() {
        PointOfInterest poi = new PointOfInterest(77, "town",
                                                  new InsertInfo(1L, "spawn", new Vec3i(100, 40, 100), new Vec3i(5, 8, 5)));
        // Counts how often the workspace function is run.
        AtomicInteger runs = new AtomicInteger();
        WorkspaceFunction function = workspace -> {
            runs.incrementAndGet();
            workspace.addFeature(poi);
        };
        SedectileId id = SedectileId.fromWorld(new Vec3i(0, 0, 0));
        // A sedectile far from the origin that is never built.
        SedectileId never = SedectileId.fromWorld(new Vec3i(16384 * 10, 0, 0));
        TileId tile = TileId.fromWorld(0, 0, 0);
        List<FeatureId<PointOfInterest>> expected = List.of(poi.getFeatureId());

        SedectileManager manager = new SedectileManager(tempDir.toFile(), function);
        manager.initialize();
        // Asking with false does not build, so a sedectile not built yet is null.
        assertNull(manager.getSedectile(id, false));
        Sedectile sedectile = manager.getSedectile(id);
        assertTrue(sedectile.isComplete());
        assertEquals(expected, Lists.newArrayList(sedectile.getFeatureIds(tile, PointOfInterest.class)));
        // Later lookups return the same cached instance.
        assertSame(sedectile, manager.getSedectile(id, false));
        manager.getSedectile(id);
        assertEquals(1, runs.get());
        // The first manager is terminated before a second one opens the same directory.
        manager.terminate();

        manager = new SedectileManager(tempDir.toFile(), function);
        manager.initialize();
        try {
            sedectile = manager.getSedectile(id, false);
            assertTrue(sedectile.isComplete());
            assertEquals(expected, Lists.newArrayList(sedectile.getFeatureIds(tile, PointOfInterest.class)));
            // The stored location is the insert position plus half its size rounded down: 100 + 2,
            // 40 + 4, 100 + 2.
            assertEquals(new Vec3i(102, 44, 102),
                         manager.getFeatures().getFeature(poi.getFeatureId(), PointOfInterest.class).getLocation());
            assertSame(sedectile, manager.getSedectile(id));
            assertEquals(1, runs.get());
            // After reloading, an unbuilt sedectile is still null without a build, and an unknown
            // feature id finds nothing.
            assertNull(manager.getSedectile(never, false));
            assertNull(manager.getFeatures().getFeature(FeatureId.create(PointOfInterest.class, 78), PointOfInterest.class));
        } finally {
            manager.terminate();
        }
    }
}
