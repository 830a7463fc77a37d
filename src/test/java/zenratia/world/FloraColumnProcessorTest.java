/*
 * Builds a 32 by 32 patch of ground in one column, runs FloraColumnProcessor on it and checks what
 * grew in the cell just above the ground. grow() sets each stripe's ground, foliage, wetness and
 * light in a terrain image and the world, then applies the processor. It returns the cells at y 40
 * indexed by x offset * 32 + z offset. The test matches each placed cell against its stripe's
 * allowed shapes. It then builds a second world to check that the processor gives the same result.
 */
package zenratia.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.DefaultWorld;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.TerrainImage;
import com.simsilica.mworld.tile.TerrainImageType;
import com.simsilica.mworld.tile.Tile;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FloraColumnProcessorTest {

    // Per stripe of 4 x columns: ground, foliage, wetness, light, what may grow there
    private static final Object[][] STRIPES = {
        { "grass", 3, 3, 0, Set.of("low-grass", "medium-grass", "tall-grass", "low-brush", "tall-brush",
                                   "flowers-1", "flowers-2", "flowers-3", "wild-flowers") },
        { "sand", 0, 3, 0, Set.of("tall-dry-grass", "tall-dry-brush") },
        { "dry-grass", 0, 0, -15, Set.of("glow-flowers-1") },        // full shade: always grows
        { "grass", 3, 3, -15, Set.of("low-grass", "medium-grass", "tall-grass", "low-dry-grass",
                                     "medium-dry-grass", "glow-flowers-1") },
        { "grass", 0, 0, 0, Set.of() },                              // no foliage or wetness
        { "sand", 0, 0, -15, Set.of() },                             // dry sand
        { "dirt", 3, 3, -15, Set.of() },
        { "dry-grass", 0, 0, -15, Set.of() }                         // occupied or flooded
    };

    @Test
    void floraGrowsOnSuitableGround() {
        // The game's block types are registered first so that the TestBlocks lookups find them.
        GameBlocks.register();
        int[] first = grow();
        int[] placed = new int[STRIPES.length];
        for( int i = 0; i < 32; i++ ) {
            for( int k = 0; k < 32; k++ ) {
                int cell = first[i * 32 + k];
                // Each stripe spans four x offsets, so i / 4 is the stripe and index 4 is its
                // allowed set.
                Set<?> allowed = (Set<?>)STRIPES[i / 4][4];
                // In the last stripe the first 16 z cells hold the dirt that grow() placed, and
                // the rest lie under fluid and stay empty.
                if( i / 4 == 7 ) {
                    assertEquals(k < 16 ? TestBlocks.type("dirt", "cube") : 0, cell);
                } else if( cell != 0 ) {
                    placed[i / 4]++;
                    assertEquals(CellGenType.Flora, CellGenType.getType(cell));
                    // For stripes with an empty allowed set, any flora placed there fails this
                    // check.
                    assertTrue(allowed.contains(TestBlocks.shape(cell)), i + ", " + k + ": " + TestBlocks.shape(cell));
                }
            }
        }
        // Full shade on dry grass always grows, so all 4 * 32 = 128 cells of stripe 2 are filled.
        assertEquals(128, placed[2]);
        assertTrue(placed[0] > 0 && placed[1] > 0 && placed[3] > 0);
        // A fresh world with the same seeds has to give the same cells.
        assertArrayEquals(first, grow());
    }

    /**
     *  Builds the column's ground in a new world, applies the processor and returns the
     *  cells just above the ground.
     */
    private int[] grow() {
        DefaultWorld world = new DefaultWorld(256);
        Tile tile = new Tile(TileId.fromWorld(0, 0, 0), Resolution.High);
        TerrainImage terrain = new TerrainImage(1024);
        TerrainImage fluid = new TerrainImage(1024);
        tile.set(TerrainImageType.Terrain, terrain);
        tile.set(TerrainImageType.Fluid, fluid);
        Vec3i origin = new Vec3i(64, 0, 96);
        for( int i = 0; i < 32; i++ ) {
            Object[] stripe = STRIPES[i / 4];
            for( int k = 0; k < 32; k++ ) {
                int x = origin.x + i;
                int z = origin.z + k;
                // Ground is at elevation 40 with its cell at y 39, so y 40 is the first cell above
                // it, which is where the result is read.
                terrain.setElevation(x, z, 40);
                // Foliage and wetness come from stripe entries 1 and 2.
                terrain.setType(x, z, TerrainTypes.pack(0, (Integer)stripe[1], (Integer)stripe[2], false));
                // -15 is the full-shade light level noted in the stripes table.
                terrain.setLight(x, z, (byte)(int)(Integer)stripe[3]);
                int ground = TestBlocks.type((String)stripe[0], "cube");
                world.setCell(new Vec3i(x, 39, z), CellGenType.Terrain.apply(ground));
                // The last stripe is occupied by a dirt block for its first 16 z cells. For the
                // rest it is flooded, because the fluid elevation of 41 lies above the ground.
                if( i / 4 == 7 && k < 16 ) {
                    world.setCell(new Vec3i(x, 40, z), TestBlocks.type("dirt", "cube"));
                } else if( i / 4 == 7 ) {
                    fluid.setElevation(x, z, 41);
                }
            }
        }
        // The processor and the fractal share seed 7.
        new FloraColumnProcessor(7, new WorldFractal(7)).apply(world.getColumn(ColumnId.fromWorld(origin)), tile);
        int[] result = new int[32 * 32];
        for( int i = 0; i < 32; i++ ) {
            for( int k = 0; k < 32; k++ ) {
                result[i * 32 + k] = world.getCell(new Vec3i(origin.x + i, 40, origin.z + k));
            }
        }
        return result;
    }
}
