/*
 * Checks TestPoiTileFunction and PointOfInterest. For a high-resolution tile, the function reads a
 * POI from the sedectiles and creates child entities for the inserts that lie in the tile. It adds
 * a block insert for each child, a POI type and a PoiLimits entity, and reports each new child
 * through the callback. Tiles that are already generated and medium-resolution tiles get no new
 * entities or inserts. The second test covers the POI size limit, the radius, contains and
 * intersects.
 */
package zenratia.world.town;

import com.simsilica.es.DefaultEntityData;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.insert.BlockInsert;
import com.simsilica.mworld.tile.insert.InsertLayer;
import com.simsilica.mworld.tile.tree.Tree;
import com.simsilica.mworld.tile.tree.TreeLayer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.es.ChildOf;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.StructureInfo;
import zenratia.es.TriggerInfo;
import zenratia.world.WorldFractal;
import zenratia.world.tile.SedectileManager;

import static org.junit.jupiter.api.Assertions.*;

class TestPoiTileFunctionTest {

    @TempDir
    Path tempDir;

    @Test
    void placesThePoiStructuresOfAHighResolutionTile() {
        EntityData ed = new DefaultEntityData();
        EntityId poiId = ed.createEntity();
        EntityId spawn = ed.createEntity();
        EntityId well = ed.createEntity();
        Vec3i size = new Vec3i(5, 8, 5);
        // The third child lies in the next tile
        PointOfInterest poi = new PointOfInterest(poiId.getId(), "town",
                new InsertInfo(spawn.getId(), "spawn", new Vec3i(900, 40, 100), size),
                new InsertInfo(well.getId(), "well", new Vec3i(950, 40, 100), size, 1),
                new InsertInfo(ed.createEntity().getId(), "graves", new Vec3i(1100, 40, 100), size));
        SedectileManager sedectiles = new SedectileManager(tempDir.toFile(), workspace -> workspace.addFeature(poi));
        sedectiles.initialize();
        // The callback records children in the order they are set up.
        List<EntityId> initialized = new ArrayList<>();
        TestPoiTileFunction function = new TestPoiTileFunction(sedectiles, ed, new TestBlockRegistry(),
                                                               new Vec3d(900, 40, 100), new WorldFractal(3), initialized::add);
        TileId tileId = TileId.fromWorld(0, 0, 0);
        try {
            Tile tile = tile(tileId, Resolution.High, new InsertLayer());
            function.accept(tile);

            // Only the two inserts inside the tile become entities; the graves insert in the next
            // tile does not.
            assertEquals(List.of(spawn, well), initialized);
            assertEquals(Set.of(spawn, well), ed.findEntities(ChildOf.filter(poiId), ChildOf.class, StructureInfo.class));
            List<BlockInsert> inserts = tile.get(InsertLayer.class).getInserts();
            assertEquals(2, inserts.size());
            for( int i = 0; i < 2; i++ ) {
                EntityId id = initialized.get(i);
                BlockInsert insert = inserts.get(i);
                // Each block insert carries its entity's id and world position, which also sets
                // the SpawnPosition.
                assertEquals(id.getId(), insert.objectId);
                assertEquals(new Vec3i(900 + i * 50, 40, 100), insert.world);
                assertEquals(insert.world.toVec3d(), ed.getComponent(id, SpawnPosition.class).getLocation());
                StructureInfo info = ed.getComponent(id, StructureInfo.class);
                // Both children get the same structure factory, whatever their insert name.
                assertEquals("spawn-tower.blocks", info.getFactory(ed));
                assertEquals(insert.blockDataId, info.getBlockDataId());
                assertEquals(tileId, info.getTileId());
                assertEquals(size, ed.getComponent(id, TriggerInfo.class).getSize());
                assertEquals("DefaultStructure", ed.getComponent(id, ObjectTypeInfo.class).getTypeName(ed));
                assertEquals(poiId, ed.getComponent(id, ChildOf.class).getParent());
            }
            // Generating the tile raises its insert generation level to 1.
            assertEquals(1, tile.get(InsertLayer.class).getGenerationLevel());
            assertEquals("town", ed.getComponent(poiId, ObjectTypeInfo.class).getTypeName(ed));
            Set<EntityId> limitsSet = ed.findEntities(ObjectTypeInfo.typeFilter("PoiLimits", ed), ObjectTypeInfo.class);
            assertEquals(1, limitsSet.size());
            EntityId limits = limitsSet.iterator().next();
            assertEquals(poiId, ed.getComponent(limits, ChildOf.class).getParent());
            assertEquals(new Vec3d(900, 40, 100), ed.getComponent(limits, SpawnPosition.class).getLocation());
            // The x extent of 205 matches the span from 900 to 1100 + 5, which covers all three
            // inserts.
            assertEquals(new Vec3i(205, 136, 5), ed.getComponent(limits, TriggerInfo.class).getSize());
            assertEquals(1, tile.get(TreeLayer.class).getTrees().size());
            // Of the two trees, only the one at z 300 is kept.
            assertEquals(300, tile.get(TreeLayer.class).getTrees().get(0).z);

            InsertLayer loaded = new InsertLayer(0);
            loaded.setGenerationLevel(1);
            // A high tile whose layer is already at level 1 and a medium tile are both left as
            // they are. They create no entities, add no inserts, keep their level and keep both
            // trees.
            for( Tile other : List.of(tile(tileId, Resolution.High, loaded),
                                      tile(tileId, Resolution.Medium, new InsertLayer())) ) {
                function.accept(other);
                assertEquals(2, initialized.size());
                assertTrue(other.get(InsertLayer.class).getInserts().isEmpty());
                assertEquals(other.getResolution() == Resolution.High ? 1 : 0,
                             other.get(InsertLayer.class).getGenerationLevel());
                assertEquals(2, other.get(TreeLayer.class).getTrees().size());
            }
        } finally {
            sedectiles.terminate();
        }
    }

    /**
     * Each call builds a fresh tile with the given insert layer and two trees at x 920, at z 102
     * and z 300.
     */
    private static Tile tile( TileId tileId, Resolution resolution, InsertLayer inserts ) {
        Tile tile = new Tile(tileId, resolution);
        tile.set(InsertLayer.class, inserts);
        TreeLayer trees = new TreeLayer(tileId);
        trees.addTree(new Tree(920, 40, 102));
        trees.addTree(new Tree(920, 40, 300));
        tile.set(TreeLayer.class, trees);
        return tile;
    }

    @Test
    void pointOfInterestBounds() {
        Vec3i size = new Vec3i(4, 10, 4);
        // Widths of 4 from 0 reach 508 + 4 = 512, which is accepted, while 509 + 4 = 513 throws.
        new PointOfInterest(1, "ok", new InsertInfo(null, "a", new Vec3i(0, 0, 0), size),
                            new InsertInfo(null, "b", new Vec3i(508, 0, 0), size));
        assertThrows(UnsupportedOperationException.class, () ->
                new PointOfInterest(2, "wide", new InsertInfo(null, "a", new Vec3i(0, 0, 0), size),
                                    new InsertInfo(null, "b", new Vec3i(0, 0, 509), size)));

        // Bounds 100 x 40 around (50, 5, 20): radius 50, a square in x and z
        PointOfInterest poi = new PointOfInterest(3, "p", new InsertInfo(null, "a", new Vec3i(0, 0, 0), new Vec3i(100, 10, 40)));
        assertEquals(50, poi.getRadius());
        // contains tests a square in x and z around (50, 20) and ignores y, so x 100 and z -30 on
        // the edges are inside, while x 101 and z 70.5 are outside.
        assertTrue(poi.contains(new Vec3i(100, 999, 70)));
        assertTrue(poi.contains(new Vec3d(0, 0, -30)));
        assertFalse(poi.contains(new Vec3i(101, 5, 20)));
        assertFalse(poi.contains(new Vec3d(50, 5, 70.5)));
        // Radius 10 at distance d: they meet when the centres are closer than 60
        for( int d : new int[] { 59, 60 } ) {
            // The other POI's centre is at x 50 + d and z 20, exactly d from this one's centre,
            // and its radius is 10.
            PointOfInterest other = new PointOfInterest(4, "q", new InsertInfo(null, "a", new Vec3i(40 + d, 0, 10), new Vec3i(20, 10, 20)));
            assertEquals(d == 59, poi.intersects(other));
        }
    }
}
