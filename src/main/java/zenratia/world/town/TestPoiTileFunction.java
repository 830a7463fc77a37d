/*
 * Places point-of-interest structures into high-resolution world tiles and keeps their entities in
 * step with the tile's block inserts. For each POI feature listed for the tile, accept clears
 * trees in the POI's footprint. It then picks a building for every child from a climate-specific
 * table, using a Random seeded from the POI's location. Each child that overlaps the tile gets a
 * structure entity and a BlockInsert. On the POI's home tile it also sets a trigger on the POI
 * entity and creates or updates a separate limits entity. Loaded tiles below the current
 * generation level are replayed in an upgrade mode that attaches entity IDs to existing inserts
 * instead of adding new ones.
 */
package zenratia.world.town;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.BlockData;
import com.simsilica.mworld.BlockDataId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.TerrainImage;
import com.simsilica.mworld.tile.TerrainImageType;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.insert.BlockInsert;
import com.simsilica.mworld.tile.insert.InsertLayer;
import com.simsilica.mworld.tile.tree.Tree;
import com.simsilica.mworld.tile.tree.TreeLayer;

import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.function.Consumer;

import zenratia.GameConstants;
import zenratia.es.ChildOf;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.StructureInfo;
import zenratia.es.TriggerInfo;
import zenratia.world.BioInfo;
import zenratia.world.WorldFractal;
import zenratia.world.tile.FeatureId;
import zenratia.world.tile.Sedectile;
import zenratia.world.tile.SedectileManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * accept never reassigns instance fields; everything it changes lives in the tile's layers and in
 * the entity data.
 */
public class TestPoiTileFunction implements TileFunction {

    static Logger log = LoggerFactory.getLogger(TestPoiTileFunction.class);

    /**
     * Indices into typeIndexes, one per climate band chosen from a child's bio info; MAX_TYPE is
     * the array length, so a new band needs an index below MAX_TYPE and its own table in the
     * static block.
     */
    private static int TYPE_SNOW = 0;
    private static int TYPE_MODERATE = 1;
    private static int TYPE_DESERT = 2;
    private static int MAX_TYPE = 3;

    /**
     * Generation level written to every high-resolution insert layer processed here; a loaded
     * layer already at or above it is left alone, while one below it is upgraded.
     */
    private static int LEVEL_PROPER_IDS = 1;

    // The ID grid controls the granularity at which new random IDs are generated
    // at the POI level.
    private static Grid ID_GRID = new Grid(4, 1024, 4);

    /**
     * Block file used when a child type has no entry in the climate table, or when its chosen name
     * has no factory in the registry.
     */
    private static String DEFAULT_BLOCKS = "spawn-tower.blocks";

    private SedectileManager sedectileManager;
    private EntityData ed;
    private WorldFractal fractal;

    private Vec3d spawnLoc;
    private TileId spawnTileId;

    private TestBlockRegistry blocksRegistry;


    /**
     * Called once for each structure entity after its standard components are set, so the caller
     * can add more; it runs in both normal and upgrade passes.
     */
    private Consumer<EntityId> entityInitializer;

    /**
     * One table per climate band, filled once in the static block below and shared by all
     * instances.
     */
    private static BuildingTypeIndex[] typeIndexes = new BuildingTypeIndex[MAX_TYPE];
    static {
        // Each table maps a child type name to candidate block files, and getRandom picks
        // uniformly by index, so a name repeated in a list is proportionally more likely. The snow
        // 'cliff2' list holds eight entries, four of each altar, so each altar has a one-in-two
        // chance. The moderate 'cliff2' list adds four graves files, giving each altar 4 of 12 and
        // each graves file 1 of 12.
        BuildingTypeIndex index;

        index = typeIndexes[TYPE_SNOW] = new BuildingTypeIndex();
        index.map("cliff1", "ruined-cobble-hut.blocks", "small-stone-ruin.blocks", "stone-cairn.blocks" );
        index.map("cliff2", "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks" );
        index.map("cliff3", "domed-temple.blocks", "keep1.blocks", "single-tower.blocks", "tall-dungeon.blocks", "tower2.blocks", "giant-skull-insides.blocks" );

        index.map("isolated1", "small-stone-ruin.blocks", "test-path1.blocks", "test-path2.blocks", "pumpkin-altar.blocks" );
        index.map("isolated2", "stone-cairn.blocks", "ruined-altar.blocks", "ruined-altar2.blocks" );
        index.map("spirit-henge", "spirit-henge.blocks" );
        index.map("isolated3", "domed-temple.blocks", "dungeon-stairs.blocks", "roman-temple2.blocks", "stone-canopy.blocks", "keep1.blocks", "single-tower.blocks", "tall-dungeon.blocks", "tower2.blocks");
        index.map("well", "sm-well1.blocks", "sm-well2.blocks" );

        index.map("building1", "test-bldg8.blocks", "test-bldg8-b.blocks" );
        // a-frame-proto appears three times among seven entries, so it is chosen with probability
        // 3/7.
        index.map("building2", "a-frame-proto.blocks", "a-frame-proto.blocks", "a-frame-proto.blocks", "lg-farmhouse.blocks", "test-bldg1.blocks", "test-bldg2.blocks", "test-bldg7.blocks" );
        index.map("building3", "test-bldg5.blocks", "test-bldg6.blocks" );
        index.map("garden", "plowed-rows.blocks" );
        index.map("corn", "plowed-rows.blocks" );
        index.map("gallows", "gallows1.blocks" );
        index.map("graves", "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks" );
        index.map("tower1", "keep1.blocks", "single-tower.blocks", "tower2.blocks" );
        index.map("airport1", "small-airport.blocks" );
        index.map("temple1", "stone-canopy.blocks" );
        index.map("temple2", "roman-temple2.blocks", "domed-temple.blocks" );
        index.map("farm1", "thatch-cottage.blocks" );
        index.map("farm2", "test-bldg3.blocks", "test-bldg4.blocks" );
        index.map("farm3", "lg-farmhouse.blocks" );

        index.map("warehouse-sm", "warehouse2x2-1.blocks", "warehouse2x2-2.blocks" );
        index.map("warehouse-lg", "warehouse3x3-1.blocks", "warehouse3x3-2.blocks", "warehouse3x3-3.blocks", "warehouse3x3-4.blocks",
                                  "warehouse4x4-1.blocks", "warehouse4x4-2.blocks", "warehouse4x4-3.blocks", "warehouse4x4-4.blocks" );

        // The moderate table serves every site that is neither desert nor snow.
        index = typeIndexes[TYPE_MODERATE] = new BuildingTypeIndex();
        index.map("cliff1", "ruined-cobble-hut.blocks", "small-stone-ruin.blocks", "stone-cairn.blocks" );
        index.map("cliff2", "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks" );
        index.map("cliff3", "domed-temple.blocks", "keep1.blocks", "single-tower.blocks", "tall-dungeon.blocks", "tower2.blocks", "giant-skull-insides.blocks" );

        index.map("isolated1", "fence-low.blocks", "fence-tall.blocks", "small-stone-ruin.blocks", "tree-stump.blocks", "tree-stump2.blocks", "sm-well1.blocks", "sm-well2.blocks", "test-path1.blocks", "test-path2.blocks", "pumpkin-altar.blocks" );
        index.map("isolated2", "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks", "stone-cairn.blocks", "ruined-altar.blocks", "ruined-altar2.blocks" );
        index.map("spirit-henge", "spirit-henge.blocks" );
        index.map("isolated3", "domed-temple.blocks", "dungeon-stairs.blocks", "roman-temple2.blocks", "stone-canopy.blocks", "keep1.blocks", "single-tower.blocks", "tall-dungeon.blocks", "tower2.blocks");
        index.map("well", "sm-well1.blocks", "sm-well2.blocks" );

        index.map("building1", "test-bldg3.blocks", "test-bldg4.blocks", "test-bldg7.blocks", "lg-farmhouse.blocks" );
        index.map("building2", "test-bldg1.blocks", "test-bldg2.blocks" );
        index.map("building3", "test-bldg5.blocks", "test-bldg6.blocks" );
        index.map("garden", "corn-rows.blocks" );
        index.map("corn", "corn-rows.blocks" );
        index.map("gallows", "gallows1.blocks" );
        index.map("graves", "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks" );
        index.map("tower1", "keep1.blocks", "single-tower.blocks", "tower2.blocks" );
        index.map("airport1", "small-airport.blocks" );
        index.map("temple1", "stone-canopy.blocks" );
        index.map("temple2", "roman-temple2.blocks", "domed-temple.blocks" );
        index.map("farm1", "thatch-cottage.blocks" );
        index.map("farm2", "test-bldg3.blocks", "test-bldg4.blocks" );
        index.map("farm3", "lg-farmhouse.blocks" );

        index.map("warehouse-sm", "warehouse2x2-1.blocks", "warehouse2x2-2.blocks" );
        index.map("warehouse-lg", "warehouse3x3-1.blocks", "warehouse3x3-2.blocks", "warehouse3x3-3.blocks", "warehouse3x3-4.blocks",
                                  "warehouse4x4-1.blocks", "warehouse4x4-2.blocks", "warehouse4x4-3.blocks", "warehouse4x4-4.blocks" );

        index = typeIndexes[TYPE_DESERT] = new BuildingTypeIndex();
        index.map("cliff1", "ruined-cobble-hut.blocks", "small-stone-ruin.blocks", "stone-cairn.blocks" );
        index.map("cliff2", "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "ruined-altar.blocks", "ruined-altar2.blocks",
                            "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks" );
        index.map("cliff3", "domed-temple.blocks", "keep1.blocks", "single-tower.blocks", "tall-dungeon.blocks", "tower2.blocks", "giant-skull-insides.blocks" );
        index.map("isolated1", "fence-low.blocks", "fence-tall.blocks", "small-stone-ruin.blocks", "sm-well1.blocks", "sm-well2.blocks", "test-path1.blocks", "test-path2.blocks" );
        index.map("isolated2", "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks", "stone-cairn.blocks", "ruined-altar.blocks", "ruined-altar2.blocks" );
        index.map("spirit-henge", "spirit-henge-desert.blocks" );
        index.map("isolated3", "domed-temple.blocks", "dungeon-stairs.blocks", "roman-temple2.blocks", "stone-canopy.blocks", "keep1.blocks", "single-tower.blocks", "tall-dungeon.blocks", "tower2.blocks");
        index.map("well", "sm-well1.blocks", "sm-well2.blocks" );

        index.map("building1", "test-bldg8.blocks", "test-bldg8-b.blocks" );
        index.map("building2", "lg-farmhouse.blocks", "test-bldg1.blocks", "test-bldg2.blocks" );
        index.map("building3", "test-bldg5.blocks", "test-bldg6.blocks" );
        index.map("garden", "plowed-rows.blocks" );
        index.map("corn", "plowed-rows.blocks" );
        index.map("gallows", "gallows1.blocks" );
        index.map("graves", "graves1.blocks", "graves2.blocks", "graves3.blocks", "graves4.blocks" );
        index.map("tower1", "keep1.blocks", "single-tower.blocks", "tower2.blocks" );
        index.map("airport1", "small-airport.blocks" );
        index.map("temple1", "stone-canopy.blocks" );
        index.map("temple2", "roman-temple2.blocks", "domed-temple.blocks" );
        index.map("farm1", "test-bldg8.blocks", "test-bldg8-b.blocks" );
        index.map("farm2", "test-bldg3.blocks", "test-bldg4.blocks" );
        index.map("farm3", "lg-farmhouse.blocks" );

        index.map("warehouse-sm", "warehouse2x2-1.blocks", "warehouse2x2-2.blocks" );
        index.map("warehouse-lg", "warehouse3x3-1.blocks", "warehouse3x3-2.blocks", "warehouse3x3-3.blocks", "warehouse3x3-4.blocks",
                                  "warehouse4x4-1.blocks", "warehouse4x4-2.blocks", "warehouse4x4-3.blocks", "warehouse4x4-4.blocks" );
    }


    public TestPoiTileFunction( SedectileManager sedectileManager,
                                EntityData ed,
                                TestBlockRegistry blocksRegistry,
                                Vec3d spawnLoc,
                                WorldFractal fractal,
                                Consumer<EntityId> entityInitializer ) {
        this.sedectileManager = sedectileManager;
        this.ed = ed;
        this.entityInitializer = entityInitializer;
        this.blocksRegistry = blocksRegistry;
        this.spawnLoc = spawnLoc;
        // Tile containing the spawn location, computed once here.
        this.spawnTileId = TileId.fromWorld(spawnLoc.x, spawnLoc.y, spawnLoc.z);
        this.fractal = fractal;
    }

    /**
     * Runs the whole placement for one tile in a fixed order. It first decides whether the tile
     * needs generation, an upgrade or nothing, then loads the tile's existing structure entities.
     * Then, for each POI, it sets home-tile triggers, clears trees and places children. The layer
     * is marked changed only at the end, and only if an upgrade touched at least one insert.
     */
    @Override
    public void accept(Tile tile) {

        // Currently we only add POIs for the highest res tiles.
        TileId tileId = tile.getTileId();
        // Lower-resolution tiles still request the sedectile for this tile but return before
        // touching any layer or entity.
        if( tile.getResolution() != Resolution.High ) {
            sedectileManager.getSedectile(tileId.getSedectileId());
            return;
        }

        // Check to see if generation has already been run for
        // this tile.  A newly generated layer has a negative load version.
        InsertLayer inserts = tile.get(InsertLayer.class);
        int genLevel = inserts.getGenerationLevel();

        // A loaded layer below LEVEL_PROPER_IDS needs its insert IDs upgraded
        // and structure info added.
        boolean upgradeIds = false;
        int upgradeCount = 0;
        // A non-negative load version means the layer came from storage. Such a layer at
        // LEVEL_PROPER_IDS or above is already done. Below it, the POIs are replayed with
        // upgradeIds set, which assigns entity IDs to existing inserts rather than adding
        // duplicates. A fresh layer always gets full generation.
        if( inserts.getVersion().getLoadVersion() >= 0 ) {
            if( genLevel >= LEVEL_PROPER_IDS ) {
                return;
            }

            log.info("Need to upgrade block insert IDs and add structure info to:" + tileId);
            upgradeIds = true;
        }
        // The level is raised before any placement, so both fresh and upgraded layers end at
        // LEVEL_PROPER_IDS.
        genLevel = LEVEL_PROPER_IDS;
        inserts.setGenerationLevel(genLevel);


        // Clear out trees where we are about to place buildings, etc...
        TreeLayer trees = tile.get(TreeLayer.class);
        // A missing tree layer is only logged; tree clearing is then skipped for every POI, but
        // structures are still placed.
        if( trees == null ) {
            log.warn("Trees have not been generated yet?");
        }
        // World coordinates of the tile's origin, used to make POI bounds tile-local for tree
        // clearing and to test each child against the tile's extent.
        Vec3i origin = tileId.getWorld(null);

        TerrainImage terrain = tile.get(TerrainImageType.Terrain, TerrainImage.class);
        TerrainImage fluid = tile.get(TerrainImageType.Fluid, TerrainImage.class);

        Sedectile sedectile = sedectileManager.getSedectile(tileId.getSedectileId());
        // Existing structure entities for this tile, keyed by floored spawn position, are loaded
        // once up front and consulted only for children whose InsertInfo has no ID.
        @SuppressWarnings("unchecked")
        ListMultimap<Vec3i, EntityId> structureEntities = loadTileStructureEntities(tileId);

        // Built once per call and used both as the limits entity's type component and as the type
        // ID that findTownLimits matches against.
        ObjectTypeInfo limitsType = ObjectTypeInfo.create("PoiLimits", ed);

        // A POI spanning several tiles is visited once per tile, and each visit places only the
        // children that overlap that tile.
        for( FeatureId<PointOfInterest> id : sedectile.getFeatureIds(tileId, PointOfInterest.class) ) {

            PointOfInterest poi = sedectileManager.getFeatures().getFeature(id, PointOfInterest.class);
            if( upgradeIds ) {
                log.info("Upgrading:" + poi);
            }
            // The seed comes from the ID grid cell holding the POI's location. Every tile that
            // visits this POI, and every later regeneration or upgrade, therefore replays the same
            // random sequence and picks the same buildings and orientations for each child.
            long seed = ID_GRID.worldToId(poi.getLocation().toVec3d());
            Random rand = new Random(seed);

            // Make sure we have an entity for the POI and include the marker for it's type
            EntityId parentEntity = new EntityId(id.getId());

            // Single-child POIs get no trigger or limits entity here
            boolean isIdentityPoi = poi.getChildren().length == 1;

            // Find the region covered by the POI's children
            Vec3i min = new Vec3i();
            Vec3i max = new Vec3i();
            // min and max receive the corners of the children's range in world coordinates. They
            // are used below for the trigger radius and the limits entity, and then, made
            // tile-local, for tree clearing.
            PointOfInterest.calculateRange(poi.getChildren(), min, max);

            // We set the trigger info on the actual POI entity but only
            // on the POI's home tile, because this might be a several
            // tile spanning structure (or even town).
            TileId poiTile = TileId.fromWorld(poi.getLocation());
            // Identity POIs are excluded, so a single-child POI gets no trigger or limits entity.
            if( (tileId.getId() == poiTile.getId()) && !isIdentityPoi ) {
                // The radius is the larger distance from the POI location to either corner of the
                // range, rounded up, and the trigger is given 0 and twice that value. For example,
                // a farther corner at 10.3 gives inner 11 and inner+plus 22.
                double radius = Math.max( min.distance(poi.getLocation()), max.distance(poi.getLocation()) );
                int inner = (int)Math.ceil(radius);
                int plus = inner;
                log.info("Setting POI:" + parentEntity + " trigger for:" + poi.getLocation() + " radius:" + inner);
                ed.setComponents(parentEntity,
                                 TriggerInfo.create(tileId, 0, inner+plus),
                                 ObjectTypeInfo.create(poi.getType(), ed));

                // Find the POI limits entity for this town.  This may or may not exist, depending on
                // if this is a first time generation or we are checking for a re-gen.
                EntityId limits = findTownLimits(parentEntity, limitsType);
                if( limits == null ) {
                    log.info("Creating POI limits entity...");
                    limits = ed.createEntity();
                }

                // The limits box spans the children's range, is positioned at min and has 128
                // added to its height. For min (100,60,200) and max (140,70,230) the size becomes
                // (40,138,30).
                Vec3i size = max.subtract(min);
                size.y += 128; // make really tall for now
                log.info("Setting POI limits for:" + min + " radius:" + size);
                // Setting components on a limits entity found by findTownLimits overwrites its
                // previous spawn position, trigger and type, so a regeneration refreshes it rather
                // than adding a second one.
                ed.setComponents(limits,
                                 new SpawnPosition(GameConstants.PHYSICS_GRID, min.toVec3d()),
                                 TriggerInfo.create(TileId.fromWorld(min), size.x, size.y, size.z, 0),
                                 new ChildOf(parentEntity),
                                 limitsType);
            }

            // Clear out any trees within the POI bounds
            if( trees != null ) {
                // This in-place conversion to tile-local coordinates must stay after the home-tile
                // block above, which needs min and max in world coordinates.
                min.subtractLocal(origin);
                max.subtractLocal(origin);

                List<Tree> list = trees.getTrees();
                for( int i = 0; i < list.size(); i++ ) {
                    Tree tree = list.get(i);
                    // Bounds are inclusive and only X and Z are compared, so a tree's height does
                    // not matter.
                    if( tree.x >= min.x && tree.z >= min.z && tree.x <= max.x && tree.z <= max.z ) {
                        // After a successful removal, i is stepped back so that, if the removal
                        // shrinks this list, the tree that moved into slot i is still checked.
                        if( trees.removeTree(tree) ) {
                            i--;
                        }
                    }
                }
            }

            // One BioInfo is reused as the output object for every child's lookup.
            BioInfo bio = new BioInfo();

            for( InsertInfo info : poi.getChildren() ) {
                String type = info.getType();
                if( upgradeIds ) {
                    log.info("    child:" + info);
                }

                TestBlockRegistry.BuildingFactory factory = null;
                // 'spawn' children always use the spawn tower factory and skip both the climate
                // lookup and the table draw, though they still draw an orientation from rand
                // below.
                if( "spawn".equals(type) ) {
                    factory = blocksRegistry.getSpawnTower();
                } else {
                    // First we calculate the bio info for the site
                    Vec3i loc = info.getLocation();
                    bio = fractal.getBioInfo(loc.x, loc.y, loc.z, bio);

                    // Then figure out what part of the continuum this is
                    int indexType = TYPE_MODERATE;
                    // Desert needs low vegetation and a warm site, snow a cold and wet one, and
                    // everything else is moderate; the two tests cannot both pass because their
                    // temperature ranges do not overlap. Vegetation 0.05 with temperature 0.7
                    // gives desert, temperature 0.2 with precipitation 0.3 gives snow, and
                    // temperature 0.4 gives moderate.
                    if( bio.vegetationLevel <= 0.1 && bio.temperature > 0.5 ) {
                        indexType = TYPE_DESERT;
                    } else if( bio.temperature <= 0.2857 && bio.precipitation > 0.167 ) {
                        indexType = TYPE_SNOW;
                    }

                    BuildingTypeIndex types = typeIndexes[indexType];
                    // The draw uses the POI's shared rand, so the order and number of children
                    // decide which value each child gets.
                    String factoryId = types.getRandom(type, rand);
                    factory = blocksRegistry.getFactory(factoryId);
                    // If the chosen name has no factory, the mismatch is logged and DEFAULT_BLOCKS
                    // is used instead.
                    if( factory == null ) {
                        log.error("No factory defined for:" + factoryId + " from:" + type);
                        factory = blocksRegistry.getFactory(DEFAULT_BLOCKS);
                    }
                }

                // The facing is an integer that shifts the orientation about the Y axis
                // in 90 degree steps.
                BlockDataId blockDataId;
                // A facing of -1 lets the registry pick any orientation, and any other value is
                // passed on as a fixed facing; both calls also draw from the same rand.
                if( info.getFacing() != -1 ) {
                    blockDataId = blocksRegistry.getRandomFixedFacing(factory.name, info.getFacing(), rand);
                } else {
                    blockDataId = blocksRegistry.getRandomOrientation(factory.name, rand);
                }
                // Carving flags specify how this insert carves into the terrain.
                int carveFlags = 2;

                // Resolves the chosen ID to its block data, whose cell dimensions size both the
                // insert and the structure's trigger.
                BlockData data = blocksRegistry.apply(blockDataId);
                Vec3i loc = null;
                int xSize = data.getCells().getSizeX();
                int ySize = data.getCells().getSizeY();
                int zSize = data.getCells().getSizeZ();

                // We need to find the location of the data on the tile so that
                // we can do some quick checks to see if it's in this tile.
                if( "spawn".equals(type) ) {
                    loc = info.getLocation();
                } else {
                    loc = info.getLocation();
                }
                // The insert is lowered by the factory's yOffset, so a child at y 64 with yOffset
                // 3 ends up at y 61. The shifted location is used for the tile test, the spawn
                // position, the new insert and the upgrade match, so all of these must agree.
                loc = loc.add( 0, -factory.yOffset, 0 );

                // Check for intersection with this tile
                if( !intersects(origin, loc, xSize, zSize) ) {
                    if( log.isTraceEnabled() ) {
                        log.trace("Skipping out of tile:" + loc + " size:" + data.getCells().getSize());
                    }
                    // Out-of-tile children are skipped only after their random draws. This keeps
                    // the shared sequence aligned for the following children on every tile the POI
                    // spans.
                    continue;
                }

                // Find or create the entity for this structure
                EntityId structure = null;
                // A predefined ID gives a stable entity directly; only ID-less children fall back
                // to matching against entities already on the tile.
                if( info.getId() != null ) {
                    structure = new EntityId(info.getId());
                } else {
                    // Older maps may be missing IDs, so we make one up here and keep loading.
                    log.warn("InsertInfo has no predefined ID, generating a new entity. info:" + info + ", poi:" + poi);

                    // Reuse an existing entity at the same location with the same block data
                    // to reduce entity duplication.
                    List<EntityId> existing = structureEntities.get(loc);
                    // Reuse works because an earlier run stored the spawn position at the same
                    // shifted location, and the map is keyed by the floor of that position.
                    if( existing.isEmpty() ) {
                        if( log.isTraceEnabled() ) {
                            log.trace("creating entity for " + factory.name);
                        }
                        structure = ed.createEntity();
                    } else if( existing.size() == 1 ) {
                        // Assume it's the one... and log it for debugging anyway
                        structure = existing.get(0);
                        if( log.isTraceEnabled() ) {
                            log.trace("reusing existing entity:" + structure + " for " + factory.name);
                        }
                    } else {
                        // We can search through them and verify the block data
                        if( log.isTraceEnabled() ) {
                            log.trace("disambiguating entity at location:" + loc);
                        }
                        // Every candidate has StructureInfo because the map holds only entities
                        // found with it, and the first candidate whose stored block data ID
                        // matches is taken.
                        for( EntityId ei : existing ) {
                            StructureInfo structureInfo = ed.getComponent(ei, StructureInfo.class);
                            if( !blockDataId.equals(structureInfo.getBlockDataId()) ) {
                                continue;
                            }
                            if( log.isTraceEnabled() ) {
                                log.trace("found entity:" + ei);
                            }
                            structure = ei;
                            break;
                        }
                        // If we didn't find the same one then we better make another one.
                        if( structure == null ) {
                            log.warn("Location:" + loc + " has multiple structures but none matched:" + blockDataId);
                            structure = ed.createEntity();
                            if( log.isTraceEnabled() ) {
                                log.trace("creating another entity for " + factory.name);
                            }
                        }
                    }
                }

                // The smaller horizontal side becomes the approach distance, so a 12 by 8
                // footprint gives 8.
                int approachDistance = Math.min(xSize, zSize);

                // The trigger is created on this tile and the structure is made
                // a child of the POI entity.
                String typeName = factory.typeName;
                if( typeName == null ) {
                    typeName = "DefaultStructure";
                }

                // The entity gets its spawn position, structure info tied to this tile and the
                // POI, a trigger sized to the block data, a type and a ChildOf link to the POI
                // entity.
                ed.setComponents(structure,
                                 new SpawnPosition(GameConstants.PHYSICS_GRID, loc.toVec3d()),
                                 StructureInfo.create(factory.name, blockDataId, tileId, parentEntity, ed),
                                 TriggerInfo.create(tileId, xSize, ySize, zSize, approachDistance),
                                 ObjectTypeInfo.create( typeName, ed ),
                                 new ChildOf(parentEntity));

                // Let the caller add any extra components
                entityInitializer.accept(structure);

                // In upgrade mode no insert is added. The existing insert at the same location
                // with the same block data ID just receives the entity's ID, and each success
                // counts toward marking the layer changed.
                if( upgradeIds ) {
                    log.info("Need to upgrade block insert at:" + loc + "  blockDataId:" + blockDataId );

                    List<BlockInsert> list = inserts.getInserts();
                    boolean found = false;
                    for( BlockInsert insert : list ) {
                        // Inserts are matched on exact world location first; a location match with
                        // a different block data ID is logged and the search continues.
                        if( !insert.world.equals(loc) ) {

                            continue;
                        }
                        if( Objects.equals(blockDataId, insert.blockDataId) ) {
                            log.info("Upgrading:" + insert + " to entityId:" + structure);
                            insert.objectId = structure.getId();
                            found = true;
                            break;
                        }
                        log.warn("Found block data but blockDataId didn't match:" + blockDataId);
                    }
                    if( !found ) {
                        log.warn("Never found an insert for:" + loc + "  blockDataId:" + blockDataId
                                    + "  tileOrigin:" + origin + " feature size:" + data.getCells().getSize());
                    } else {
                        upgradeCount++;
                    }
                } else {

                    // And now we install a BlockInsert in the tile's InsertLayer
                    if( log.isDebugEnabled() ) {
                        log.debug("Create BlockInsert at:" + loc);
                    }
                    // In normal mode the new insert carries the structure entity's ID, which links
                    // the tile's blocks to that entity.
                    inserts.addInsert(new BlockInsert(loc, blockDataId, carveFlags, xSize, ySize, zSize,
                                                      factory.aboveGround, factory.groundLevel, structure.getId()));
                }
            }
        }

        // Only upgrades mark the version changed here, and an upgrade pass that matched no inserts
        // leaves the version untouched.
        if( upgradeCount > 0 ) {
            log.info("Upgraded:" + upgradeCount + "inserts, marking layer changed for:" + tileId);
            inserts.getVersion().markChanged();
        }

    }

    /**
     * Tests X and Z only, against a tile 1024 units wide, and a footprint whose far side lands
     * exactly on the tile's near edge (xMax 0) still counts. For example, tile origin x 2048 and
     * world x 2040 with xSize 10 give xMin -8 and xMax 2, so it intersects; world x 3072 gives
     * xMin 1024 and is rejected.
     */
    protected boolean intersects( Vec3i tileOrigin, Vec3i world, int xSize, int zSize ) {
        int xMin = world.x - tileOrigin.x;
        int zMin = world.z - tileOrigin.z;
        int xMax = xMin + xSize;
        int zMax = zMin + zSize;
        if( xMax < 0 || zMax < 0 ) {
            return false;
        }
        if( xMin >= 1024 || zMin >= 1024 ) {
            return false;
        }
        return true;
    }

    /**
     * Groups every structure entity recorded for this tile by its floored spawn position. Several
     * entities may share a key, and accept tells them apart by comparing block data IDs.
     */
    protected ListMultimap<Vec3i, EntityId> loadTileStructureEntities( TileId tileId ) {
        ListMultimap<Vec3i, EntityId> map = MultimapBuilder.hashKeys().arrayListValues().build();

        for( EntityId id : ed.findEntities(StructureInfo.tileFilter(tileId),
                                           StructureInfo.class, SpawnPosition.class) ) {
            SpawnPosition pos = ed.getComponent(id, SpawnPosition.class);
            map.put(pos.getLocation().floor(), id);
        }

        return map;
    }

    /**
     * Returns the first child of the town that has ChildOf, TriggerInfo and ObjectTypeInfo with
     * the limits type ID, or null if there is none. The type check matters because structure
     * entities are children of the same POI and carry the same three components.
     */
    protected EntityId findTownLimits( EntityId townId, ObjectTypeInfo type ) {
        int typeId = type.getTypeId();

        for( EntityId id : ed.findEntities(ChildOf.filter(townId), ChildOf.class, TriggerInfo.class, ObjectTypeInfo.class) ) {
            ObjectTypeInfo typeInfo = ed.getComponent(id, ObjectTypeInfo.class);
            if( typeInfo.getTypeId() == typeId ) {
                return id;
            }
        }
        return null;
    }

    /**
     * Holds one climate band's mapping from child type name to candidate block files, with each
     * list kept in insertion order.
     */
    private static class BuildingTypeIndex {

        private ListMultimap<String, String> index = MultimapBuilder.hashKeys().arrayListValues().build();

        public BuildingTypeIndex() {
        }

        /**
         * Appends rather than replaces, so a second call for the same type extends its list, and
         * repeated names add weight.
         */
        public void map( String type, String... blocks ) {
            for( String b : blocks ) {
                index.put(type, b);
            }
        }

        /**
         * Picks uniformly by index with the caller's Random; an unmapped type logs an error and
         * returns DEFAULT_BLOCKS without drawing from rand.
         */
        public String getRandom( String type, Random rand ) {
            List<String> list = index.get(type);
            if( list == null || list.isEmpty() ) {
                log.error("Unmapped type:" + type);
                return DEFAULT_BLOCKS;
            }
            int i = rand.nextInt(list.size());
            return list.get(i);
        }
    }
}
