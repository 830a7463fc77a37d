/*
 * Drives LocalSpace over a DefaultWorld with set light, fluid and trees. It checks the light,
 * underwater and forest values as the position, view direction and world change. updatePosition
 * returns true when the position enters another leaf or column. Light, fluid and forest values are
 * filled in only after the following reload(). World edits show only after applyWorldUpdates() and
 * reload(). The underwater value, by contrast, follows each position and look direction at once.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.FluidUtils;
import com.simsilica.mblock.LightUtils;
import com.simsilica.mworld.DefaultWorld;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.tree.Tree;
import com.simsilica.mworld.tile.tree.TreeLayer;
import java.util.List;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LocalSpaceTest {

    @Test
    void valuesFollowThePositionAndWorldEdits() {
        DefaultWorld world = new DefaultWorld(256);
        world.setLight(new Vec3i(10, 62, 10), LightUtils.toLight(12, 3));
        world.setFluid(new Vec3i(10, 62, 10), FluidUtils.toFluid(1, 8));
        world.setFluid(new Vec3i(12, 62, 10), FluidUtils.toFluid(1, 4));
        world.setLight(new Vec3i(12, 64, 10), LightUtils.toLight(9, 9));
        // Two trees within 32 cells of (10, 62, 10) and three about 50 away, in the next column
        TreeLayer trees = world.getTrees(TileId.fromWorld(0, 0, 0), null);
        for( int[] t : new int[][] { {12, 62, 12}, {14, 62, 10}, {60, 62, 10}, {62, 62, 12}, {60, 62, 14} } ) {
            trees.addTree(new Tree(t[0], t[1], t[2]));
        }

        LocalSpace space = new LocalSpace(world);
        LightValue light = space.getLightValue();
        UnderwaterValue water = space.getUnderwaterValue();
        ForestValue forest = space.getForestValue();
        Vec3d ahead = new Vec3d(1, 0, 0);
        // The first position always needs a load, and the values are read only after reload().
        assertTrue(space.updatePosition(new Vec3d(10.5, 62.5, 10.5), ahead));
        space.reload();
        assertEquals(LightUtils.toLight(12, 3), light.getObject());
        assertEquals(12, light.getSun());
        // A full fluid level of 8 at the eye cell reads as fully underwater.
        assertEquals(1.0, water.getObject());
        // Two trees within range give 0.2; six give 0.6 further on, so each tree adds 0.1.
        assertEquals(0.2, forest.getObject(), 1e-9);

        List<Long> versions = List.of(light.getVersion(), forest.getVersion());
        // A move inside the same cell needs no reload and leaves both versions unchanged.
        assertFalse(space.updatePosition(new Vec3d(10.9, 62.1, 10.2), ahead));
        assertEquals(versions, List.of(light.getVersion(), forest.getVersion()));

        // The next cell has no fluid, and the underwater value drops to 0 without a reload.
        assertFalse(space.updatePosition(new Vec3d(11.5, 62.5, 10.5), ahead));
        assertEquals(0.0, water.getObject());

        // Eye just above a fluid surface at y = 62 + 3/7
        Vec3d eye = new Vec3d(12.5, 62.45, 10.5);
        space.updatePosition(eye, new Vec3d(0.6, 0.8, 0));
        double up = water.getObject();
        space.updatePosition(eye, new Vec3d(0.6, -0.8, 0));
        double down = water.getObject();
        space.updatePosition(eye, ahead);
        double level = water.getObject();
        // Looking up from just above the surface reads 0 and looking down reads 1. Looking level
        // gives a value in between.
        assertEquals(List.of(0.0, 1.0), List.of(up, down));
        assertTrue(level > 0 && level < 1, "level:" + level);
        // No light was set at (12, 62, 10), so it reads 0.
        assertEquals(0, light.getObject());

        world.setLight(new Vec3i(12, 62, 10), LightUtils.toLight(5, 0));
        world.setFluid(new Vec3i(12, 62, 10), FluidUtils.toFluid(1, 8));
        // The edits are not seen until applyWorldUpdates and reload run.
        assertEquals(List.of(0, level), List.of(light.getObject(), water.getObject()));
        space.applyWorldUpdates();
        space.reload();
        assertEquals(List.of(LightUtils.toLight(5, 0), 1.0), List.of(light.getObject(), water.getObject()));

        // Another leaf of the same column: light and fluid reload, the trees do not
        trees.addTree(new Tree(13, 64, 11));
        // The tree added before the move is in the same column, so the forest value keeps its old
        // count of two.
        assertTrue(space.updatePosition(new Vec3d(12.5, 64.5, 10.5), ahead));
        assertEquals(LightUtils.toLight(5, 0), light.getObject());
        space.reload();
        assertEquals(List.of(LightUtils.toLight(9, 9), 0.0), List.of(light.getObject(), water.getObject()));
        assertEquals(0.2, forest.getObject(), 1e-9);

        // Another column: the trees reload and all six are within earshot
        assertTrue(space.updatePosition(new Vec3d(40.5, 64.5, 10.5), ahead));
        space.reload();
        // Entering another column reloads the trees, now six including the added one, for 0.6.
        assertEquals(0.6, forest.getObject(), 1e-9);
    }
}
