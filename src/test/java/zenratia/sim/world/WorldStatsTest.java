/*
 * Starts a GameServer to get its WorldStats and DefaultWorld, checks the block sets that
 * WorldStats builds from the registered types, then edits cells in one column and queries its
 * surface. Going by the expected results, a surface query finds the wanted blocks that lie above
 * the highest terrain cell at their x/z. Where an x/z has no terrain, the blocks there count as
 * surface. The counts query also includes the top terrain cell.
 */
package zenratia.sim.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.DefaultWorld;
import com.simsilica.mworld.World;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameServer;
import zenratia.world.TestBlocks;

import static org.junit.jupiter.api.Assertions.*;

class WorldStatsTest {

    @TempDir
    Path tempDir;

    @Test
    void surfaceBlocksAboveTheTerrain() {
        // The server registers the game's block types, and its block sets are built from them
        GameServer server = new GameServer(tempDir.toFile());
        server.start();
        try {
            int flowers = TestBlocks.type("flora", "flowers-1");
            int glow = TestBlocks.type("flora", "glow-flowers-1");
            int leaves = TestBlocks.type("leaves", "cube");
            int dirt = TestBlocks.type("dirt", "cube");
            WorldStats stats = server.getSystems().get(WorldStats.class);
            // The cast gives access to setCell for the edits below.
            DefaultWorld world = (DefaultWorld)server.getSystems().get(World.class);
            Set<Integer> flowerSet = stats.getBlockSet("flowers");
            assertTrue(flowerSet.containsAll(List.of(flowers, glow, TestBlocks.type("flora", "dry-wild-flowers"))));
            assertFalse(flowerSet.contains(TestBlocks.type("flora", "tall-grass")) || flowerSet.contains(leaves));
            assertTrue(stats.getBlockSet("leaves").contains(leaves));
            assertFalse(stats.getBlockSet("leaves").contains(flowers));

            // At x/z +1: a flower on the ground at 50 and one under it; at +2: leaves above
            // ground at 100 and a flower under it, in another leaf; at +3: a flower with no ground
            world.setCell(new Vec3i(65, 51, 97), CellGenType.Flora.apply(flowers));
            world.setCell(new Vec3i(65, 50, 97), CellGenType.Terrain.apply(dirt));
            world.setCell(new Vec3i(65, 45, 97), glow);
            world.setCell(new Vec3i(66, 200, 98), leaves);
            world.setCell(new Vec3i(66, 100, 98), CellGenType.Terrain.apply(dirt));
            world.setCell(new Vec3i(66, 20, 98), flowers);
            world.setCell(new Vec3i(67, 5, 99), glow);
            // The edited cells at x 65 to 67 and z 97 to 99 all lie in the column that holds (64,
            // 0, 96), so a single column covers every query.
            ColumnId column = ColumnId.fromWorld(new Vec3i(64, 0, 96));

            // The flower at 51 stands above the terrain at 50, and the glow flower at 5 has no
            // terrain under it. The glow flower at 45 and the flower at 20 lie under terrain and
            // are left out.
            assertEquals(List.of(new Vec3i(65, 51, 97), new Vec3i(67, 5, 99)), stats.getSurfaceBlocks(column, flowerSet));
            assertEquals(List.of(new Vec3i(66, 200, 98)), stats.getSurfaceBlocks(column, Set.of(leaves)));
            Map<Integer, Integer> counts = stats.getSurfaceCounts(column);
            assertEquals(1, counts.get(flowers));
            assertEquals(1, counts.get(glow));
            assertEquals(1, counts.get(leaves));
            // The two terrain cells at 50 and 100 are each counted as the top of their x/z.
            assertEquals(2, counts.get(dirt));
            // Two flower-set blocks are on the surface, so a minimum of 2 holds and 3 does not.
            assertTrue(stats.hasSurfaceBlocks(column, flowerSet, 2));
            assertFalse(stats.hasSurfaceBlocks(column, flowerSet, 3));
            // An untouched column has no surface flowers at all.
            assertFalse(stats.hasSurfaceBlocks(ColumnId.fromWorld(new Vec3i(0, 0, 0)), flowerSet, 1));
        } finally {
            server.stop();
        }
    }
}
