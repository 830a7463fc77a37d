package zenratia.world.town;

import com.google.common.base.MoreObjects;
import com.simsilica.ext.mblock.CellArrayFunctions;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.BlockData;
import com.simsilica.mworld.BlockDataId;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The building templates that TestPoiTileFunction picks from.  Each template
 *  (BuildingFactory) has one or more variants, and each variant four facings
 *  (quarter turns about +Y), each with its own BlockDataId: a factory's ids are
 *  base + variantIndex * 4 + facing.
 *
 *  The template art is not part of the project: the only template is the blank
 *  placeholder spawn tower, "spawn-tower.blocks", loaded from the classpath.  Callers
 *  fall back to it for names this registry does not have.
 */
public class TestBlockRegistry implements Function<BlockDataId, BlockData> {

    static Logger log = LoggerFactory.getLogger(TestBlockRegistry.class);

    public static final String SPAWN_TOWER = "spawn-tower.blocks";

    private Map<String, BuildingFactory> factories = new HashMap<>();
    private Map<BlockDataId, BlockData> blockData = new HashMap<>();
    private long nextId = 1;
    private BuildingFactory spawnTower;

    public TestBlockRegistry() {
        Function<String, CellArray> loader = CellArrayFunctions.blocksResource();
        CellArray tower = loader.apply(SPAWN_TOWER);
        // Fail at construction rather than later with a null template.
        if( tower == null ) {
            throw new IllegalStateException("Missing resource:" + SPAWN_TOWER);
        }
        // The first factory starts at nextId 1, so the tower's four facings get ids 1 to 4.
        this.spawnTower = addFactory(SPAWN_TOWER, 0, null, true, tower);
    }

    /**
     *  Registers a template with its variants and creates the block data of each
     *  variant in each facing.
     */
    private BuildingFactory addFactory( String name, int yOffset, String typeName,
                                        boolean aboveGround, CellArray... variants ) {
        BlockDataId[][] ids = new BlockDataId[variants.length][4];
        for( int v = 0; v < variants.length; v++ ) {
            CellArray cells = variants[v];
            for( int facing = 0; facing < 4; facing++ ) {
                // Ids are consecutive: with nextId 5 and two variants, variant 1 facing 2 is 5 + 4
                // + 2 = 11.
                BlockDataId id = new BlockDataId(nextId + v * 4 + facing);
                ids[v][facing] = id;
                blockData.put(id, new BlockData(cells));
                // Each facing is the previous one turned again, so facing f is the template turned
                // f quarter turns.
                cells = rotate(cells);
            }
        }
        // Moves past all of this factory's ids, so the next factory never shares one.
        nextId += variants.length * 4;

        // yOffset is passed as groundLevel too, so both fields hold the same value.
        BuildingFactory result = new BuildingFactory(name, yOffset, typeName, aboveGround, yOffset, ids);
        factories.put(name, result);
        return result;
    }

    /**
     *  Returns a copy of the cells turned a quarter turn about +Y: the cell at (x, y, z)
     *  moves to (sizeZ - 1 - z, y, x).
     */
    private static CellArray rotate( CellArray cells ) {
        int sx = cells.getSizeX();
        int sy = cells.getSizeY();
        int sz = cells.getSizeZ();
        // X and Z sizes swap: a 3x2x5 array (x, y, z) becomes 5x2x3.
        CellArray result = new CellArray(sz, sy, sx);
        for( int x = 0; x < sx; x++ ) {
            for( int y = 0; y < sy; y++ ) {
                for( int z = 0; z < sz; z++ ) {
                    // With sizeZ 5, the cell at (0, y, 0) goes to (4, y, 0) and the one at (1, y,
                    // 4) to (0, y, 1).
                    result.setCell(sz - 1 - z, y, x, cells.getCell(x, y, z));
                }
            }
        }
        return result;
    }

    /**
     *  Returns the factory with the name, or null if there is none.
     */
    public BuildingFactory getFactory( String name ) {
        return factories.get(name);
    }

    public BuildingFactory getSpawnTower() {
        return spawnTower;
    }

    /**
     *  Picks a variant and a facing of the named factory, drawing only from rand.
     */
    public BlockDataId getRandomOrientation( String factoryName, Random rand ) {
        // The name must be registered: an unknown one leaves factory null here.
        BuildingFactory factory = factories.get(factoryName);
        // Variant is drawn before facing; keeping this order keeps the same picks for the same
        // seed.
        int variant = rand.nextInt(factory.ids.length);
        int facing = rand.nextInt(4);
        return factory.ids[variant][facing];
    }

    /**
     *  Picks a variant of the named factory in the given facing (0-3, quarter turns
     *  about +Y), drawing only from rand.
     */
    public BlockDataId getRandomFixedFacing( String factoryName, int facing, Random rand ) {
        BuildingFactory factory = factories.get(factoryName);
        int variant = rand.nextInt(factory.ids.length);
        // facing must be 0 to 3, or the array index fails.
        return factory.ids[variant][facing];
    }

    /**
     *  Returns the block data with the id, or null if this registry has none.
     */
    @Override
    public BlockData apply( BlockDataId id ) {
        return blockData.get(id);
    }

    /**
     *  One building template: its name, how it sits in the ground and the block data
     *  ids of its variants and facings.
     */
    public static class BuildingFactory {

        /** The template name, for example "spawn-tower.blocks". */
        public final String name;

        /** How many cells of the template are below its anchor location. */
        public final int yOffset;

        /** The object type of its structures, or null for the default. */
        public final String typeName;

        /** True when the template stands on the ground rather than being sunk into it. */
        public final boolean aboveGround;

        /** The row of the template that is at ground level. */
        public final int groundLevel;

        private final BlockDataId[][] ids;

        public BuildingFactory( String name, int yOffset, String typeName,
                                boolean aboveGround, int groundLevel, BlockDataId[][] ids ) {
            this.name = name;
            this.yOffset = yOffset;
            this.typeName = typeName;
            this.aboveGround = aboveGround;
            this.groundLevel = groundLevel;
            this.ids = ids;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("name", name)
                    .add("yOffset", yOffset)
                    .add("typeName", typeName)
                    .add("variants", ids.length)
                    .toString();
        }
    }
}
