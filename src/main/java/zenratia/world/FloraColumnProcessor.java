/*
 * Places flora blocks on the top surface of each column in a tile, choosing whether a plant grows
 * and which one from noise, ground type, terrain wetness and foliage levels, and shading. The
 * constructor resolves block types through BlockTypeIndex, so the index must already be loaded,
 * and it builds a biome table keyed by ground block type. Each Biome holds PlantTypes, and each
 * PlantType holds size levels. apply() then walks the 32x32 positions of a column. It uses the
 * terrain and fluid images to find the surface and requires an empty cell resting on solid ground.
 * It rolls a per-column seeded Random against a growth chance. A Biome entry is picked from
 * floraType noise, a PlantType level is picked from that same chance, and the result is written
 * into the leaf.
 */
package zenratia.world;

import com.simsilica.fractal.AbstractSampler;
import com.simsilica.fractal.FractalUtils;
import com.simsilica.fractal.PerlinNoise;
import com.simsilica.fractal.Sampler;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.MaskUtils;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.LeafData;
import com.simsilica.mworld.tile.TerrainImage;
import com.simsilica.mworld.tile.TerrainImageType;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileColumnProcessor;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Processor that does crude flora distribution based on
 *  ground type, terrain conditions and shading.
 */
public class FloraColumnProcessor implements TileColumnProcessor {
    static Logger log = LoggerFactory.getLogger(FloraColumnProcessor.class);
    
    /**
     * Result of the Flora cell-gen type applied to a zero value. It is OR-ed into every flora
     * block value below, so each cell apply() writes carries these bits.
     */
    public static final int FLORA_BITS = CellGenType.Flora.apply(0);
    
    /**
     * Used as the noise range bounds passed to normalize. The floraType sampler doubles them
     * because its two octave weights, 1.5 and 0.5, sum to 2.
     */
    private static final double INV_SQRT2 = 1 / Math.sqrt(2);
    /**
     * Added to x and z before sampling, so the samplers read the noise field away from the world
     * origin.
     */
    private static final double xOffset = 1000000;
    private static final double zOffset = 1000000;
    
    private WorldFractal fractal;
    private long seed;
    /**
     * noise1 feeds only the growth sampler and noise2 feeds only the floraType sampler. They are
     * seeded seed and seed+1, so the two fields differ but stay reproducible for a given seed.
     */
    private Sampler noise1;
    private Sampler noise2;
    private Sampler growth;
    private Sampler floraType;
    
    private int sandType;
    private int dirtType;
    private int grassType;
    private int dryGrassType;
    private int snowType;
    private int flora1;
    private int flora2;
    private int test1;
    private int test2;
    private int test3; 
    private int test4;
    private int test5;
    /**
     * Indexed by ground block type id and sized to the type count. Only sand, dry grass and grass
     * get entries, and a null entry means nothing grows on that ground.
     */
    private Biome[] biomes;
    private PlantType testType;
        
    public FloraColumnProcessor( long seed, WorldFractal fractal ) {
        this.fractal = fractal;
        this.seed = seed;
        this.noise1 = new PerlinNoise(seed);
        this.noise2 = new PerlinNoise(seed+1);
        // Growth chance in [0,1]. It samples noise1 at one eighth of the world x and z, ignores y,
        // normalizes the result and then clamps it, since the normalized value can fall outside
        // the range.
        this.growth = new AbstractSampler(0, 1) { 
                public double getSample( double x, double y, double z ) {
                    x += xOffset;
                    z += zOffset;
                    double result = noise1.getSample(x / 8, 0, z / 8);
                    result = FractalUtils.normalize(result, -INV_SQRT2, INV_SQRT2);
                    if( result < 0 ) return 0;
                    if( result > 1 ) return 1;
                    return result; 
                }
                public String toString() {
                    return "PlantGrowth[]"; 
                }
            };
            
        // Plant selector in [0,1]. It mixes a fine octave at 1/4 scale and a coarse octave at 1/64
        // scale, weighted 1.5 and 0.5. y is scaled by 1/128, but apply() always passes 0.
        this.floraType = new AbstractSampler(0, 1) { 
                public double getSample( double x, double y, double z ) {
                    x += xOffset;
                    z += zOffset;
                    double result1 = noise2.getSample(x / 4, y / 128, z / 4);
                    double result2 = noise2.getSample(x / 64, y / 128, z / 64); 
                    double result = result1 * 1.5 + result2 * 0.5;
                    result = FractalUtils.normalize(result, -INV_SQRT2*2, INV_SQRT2*2);
                    if( result < 0 ) return 0;
                    if( result > 1 ) return 1;
                    return result; 
                }
                public String toString() {
                    return "PlantGrowth[]"; 
                }
            };
        
        // These ids are compared against MaskUtils.getType of ground cells and are also used as
        // indices into biomes.
        this.sandType = BlockTypeIndex.findType(new BlockName("sand", "cube"), 1);
        this.dirtType = BlockTypeIndex.findType(new BlockName("dirt", "cube"), 1);
        this.grassType = BlockTypeIndex.findType(new BlockName("grass", "cube"), 1);
        this.dryGrassType = BlockTypeIndex.findType(new BlockName("dry-grass", "cube"), 1);
        this.snowType = BlockTypeIndex.findType(new BlockName("snow", "cube"), 1);
        this.flora1 = BlockTypeIndex.findType(new BlockName("flora", "tall-grass"), 1) | FLORA_BITS;
        this.flora2 = BlockTypeIndex.findType(new BlockName("flora", "tall-dry-grass"), 1) | FLORA_BITS;
        
        this.test1 = BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS;
        this.test2 = BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS;
        this.test3 = BlockTypeIndex.findType(new BlockName("flora", "tall-grass"), 1) | FLORA_BITS;
        this.test4 = BlockTypeIndex.findType(new BlockName("flora", "flowers-1"), 1) | FLORA_BITS;
        this.test5 = BlockTypeIndex.findType(new BlockName("flora", "glow-flowers-1"), 1) | FLORA_BITS;
        
        // Levels are chosen by the growth chance. With four levels, tall-grass appears twice, so
        // any chance of 0.5 or more yields tall-grass: 0.6 gives (int)2.4 = 2.
        PlantType grass = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "medium-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "tall-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "tall-grass"), 1) | FLORA_BITS );
        PlantType brush = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "low-brush"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "tall-brush"), 1) | FLORA_BITS  );
        PlantType flower1 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "flowers-1"), 1) | FLORA_BITS );
        PlantType flower2 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "flowers-2"), 1) | FLORA_BITS );
        PlantType flower3 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "flowers-3"), 1) | FLORA_BITS );
        PlantType flower4 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "wild-flowers"), 1) | FLORA_BITS );  
                                          
        PlantType dryGrass = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "medium-dry-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "tall-dry-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "tall-dry-grass"), 1) | FLORA_BITS );
        PlantType dryBrush = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "low-dry-brush"), 1) | FLORA_BITS,
                                        BlockTypeIndex.findType(new BlockName("flora", "tall-dry-brush"), 1) | FLORA_BITS  );                                        
        PlantType dryFlower1 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-dry-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "dry-flowers-1"), 1) | FLORA_BITS );
        PlantType dryFlower2 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-dry-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "dry-flowers-2"), 1) | FLORA_BITS );
        PlantType dryFlower3 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-dry-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "dry-flowers-3"), 1) | FLORA_BITS );
        PlantType dryFlower4 = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "low-dry-grass"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "low-dry-brush"), 1) | FLORA_BITS,
                                          BlockTypeIndex.findType(new BlockName("flora", "dry-wild-flowers"), 1) | FLORA_BITS );                                              
                                          
        // A single level, so every chance maps to tall-dry-grass.
        PlantType desertGrass = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "tall-dry-grass"), 1) | FLORA_BITS );                                       
        PlantType desertBrush = new PlantType(BlockTypeIndex.findType(new BlockName("flora", "tall-dry-grass"), 1) | FLORA_BITS,
                                              BlockTypeIndex.findType(new BlockName("flora", "tall-dry-grass"), 1) | FLORA_BITS,
                                              BlockTypeIndex.findType(new BlockName("flora", "tall-dry-brush"), 1) | FLORA_BITS );                                        
        biomes = new Biome[BlockTypeIndex.getTypeCount()];
        // Four entries: a selector below 0.75 picks desertGrass, and 0.75 or above picks
        // desertBrush, since (int)(4*0.8) = 3.
        biomes[sandType] = new Biome(desertGrass,
                                     desertGrass,
                                     desertGrass,
                                     desertBrush );
        // Eight entries, each covering one eighth of the selector range. A low selector gives
        // grass or brush, and the upper half gives the flower mixes.
        biomes[dryGrassType] = new Biome(dryGrass,
                                         dryGrass,
                                         dryBrush, 
                                         dryBrush,
                                         dryFlower4,
                                         dryFlower1,
                                         dryFlower2,
                                         dryFlower3 );
        // Six entries: a selector in [0, 1/6) gives grass and [1/6, 2/6) gives brush, with the
        // flower mixes above. The grass branch in apply() subtracts a shade penalty, which pushes
        // shaded spots toward the first entries.
        biomes[grassType] = new Biome(grass,
                                      brush,                                      
                                      flower4,
                                      flower1,
                                      flower2,
                                      flower3 );
    }
 
    /**
     * Maps a value in roughly [0,1] onto one of its levels. Out-of-range values clamp to the first
     * or last level; for example, with 3 levels a selector of 0.7 gives index 2, and 1.2 gives
     * index 3, which clamps to 2.
     */
    private class PlantType {
        int[] levels;
        int count;
        int maxIndex;
        
        public PlantType( int... levels ) {
            this.levels = levels;
            this.count = levels.length;
            this.maxIndex = count - 1; 
        }
        
        /**
         * The cast truncates toward zero, so small negatives such as -0.2*3 = -0.6 already give 0.
         * The lower clamp catches values below -1/count.
         */
        public int getType( double selector ) {
            int index = (int)(count * selector);
            if( index < 0 ) index = 0;
            else if( index > maxIndex ) index = maxIndex;
            return levels[index];
        }
    }
    
    /**
     * Same scaling and clamping scheme as PlantType, but it selects a PlantType from the floraType
     * noise instead of a block value.
     */
    private class Biome {
        PlantType[] types;
        int count;
        int maxType;
        
        public Biome( PlantType... types ) {
            this.types = types;
            this.count = types.length;
            this.maxType = types.length-1;
        } 
        
        public PlantType getType( double selector ) {
            int index = (int)(count * selector);
            if( index < 0 ) index = 0;
            else if( index > maxType ) index = maxType;    
            return types[index];
        }
    }
    
    /**
     * Fills one 32x32 column of the tile and always reports success. Positions are skipped when
     * they are under fluid, occupied, lacking solid ground, on ground with no biome, or failing
     * the random roll.
     */
    public boolean apply( ColumnData colData, Tile tile ) {          
        ColumnId columnId = colData.getColumnId();
        // Seeded by the column id, so regenerating a column places the same flora. The loop order
        // and the set of skipped positions decide which roll each position gets.
        Random rand = new Random(columnId.getId());
        Vec3i world = columnId.getWorld(null);
        
        // Column is a tile-local bounded column so the
        // local coords are convenient.
        Vec3i local = columnId.getTileLocal(null);

        // Both images are read with tile-local coordinates xp/zp, while the noise samplers use
        // world coordinates.
        TerrainImage terrain = tile.get(TerrainImageType.Terrain, TerrainImage.class);
        TerrainImage fluidLevels = tile.get(TerrainImageType.Fluid, TerrainImage.class); 

        // Serves both as the column width in x and z and as the leaf height used for y % 32.
        int size = 32;
        
        for( int i = 0; i < size; i++ ) {
            for( int k = 0; k < size; k++ ) {
                int xp = local.x + i;
                int zp = local.z + k;
                int elevation = terrain.getElevation(xp, zp);
                int fluidLevel = fluidLevels.getElevation(xp, zp);

                // Skip any columns inundated by fluid. 
                // This also helps avoid pesky overhang issues.
                if( elevation < fluidLevel )
                    continue;
                   
                // The cell at the surface elevation must be empty and the cell below it solid. j
                // is that cell's row within its 32-high leaf.
                int y = elevation;
                int j = y % 32;
                LeafData leaf = colData.getLeafData(y);
                colData.getFluidData(y);

                // We skip any spot where there is existing
                // structure.
                int v = leaf.getCell(i, j, k);
                // Any non-zero value means existing structure, which is left untouched.
                if( v != 0 ) {
                    continue;                                          
                }

                // Need to check if the ground is a suitable block,
                // with extra care needed for hills at the end of
                // segments. 
                int yGround = y - 1;
                // When j is 0, the ground row lies in the leaf below. For example, y = 64 gives j
                // = 0, so the ground at 63 is read from row 31 of the leaf holding 63.
                int jGround = yGround % 32;
                LeafData groundLeaf;
                if( j > 0 ) {
                    groundLeaf = leaf;
                } else {
                    groundLeaf = colData.getLeafData(yGround);
                }

                v = groundLeaf.getCell(i, jGround, k);
                // An empty ground cell gives the plant nothing to stand on.
                if( v == 0 ) { 
                    continue;
                }

                // The block type stripped from the cell value. It selects both the biome and the
                // chance rules below.
                int groundType = MaskUtils.getType(v);
                                
                // Check soil conditions in a 2D sense to
                // determine the amount of flora.
                int type = terrain.getType(xp, zp);
                
                TerrainTypes.getBaseType(type);
                // Foliage and wetness levels scale the chance further down: a level of 3 leaves it
                // unchanged, and 0 zeroes it.
                int foliage = TerrainTypes.getFoliageLevel(type);
                int wet = TerrainTypes.getWetnessLevel(type);
                TerrainTypes.isFrozen(type);
                
                fluidLevels.getType(xp, zp);
                
                // groundType is used directly as an index, so it must be below the type count the
                // array was sized with.
                Biome biome = biomes[groundType];
                if( biome == null ) 
                    continue;
                                
                // Check the random floraType and compare it to the
                // available plant types for the given local conditions
                // of this ground type.
                
                double x = world.x + i;
                // x and z are world coordinates, so the noise patterns run continuously across
                // tile borders.
                double z = world.z + k;

                // Base chance in [0,1] from growth noise. The branches below can push it past 1,
                // in which case the roll always passes and PlantType clamps to its top level.
                double chance = growth.getSample(x, y, z);
                
                double typePenalty = 0;
                
                // Check all shading levels and determine if the plant
                // has access to sunlight.
                byte light = terrain.getLight(xp, zp);
                // A negative light value is treated as shadow depth, and values of zero or more
                // count as unshaded. For example, a light of -6 gives shadow 6 and a factor of
                // 0.4, and any depth of 15 or more caps the factor at 1.
                int shadow = light >= 0 ? 0 : -light;
                double shadowFactor = Math.min(1.0, shadow / 15.0);
                                 
                // Sand grows only with wetness. Growth 0.6 at wet 1 gives 0.2, and shade 0.4 then
                // raises it to 0.6; at wet 0, shade adds nothing and the chance stays 0.
                if( groundType == sandType ) {
                    chance *= wet / 3.0;
                    if( wet > 0 ) {
                        chance += shadowFactor;
                    }                    
                } else if( groundType == dirtType ) {
                    // Currently, no grass grows there.
                    chance = 0;
                } else if( groundType == dryGrassType ) {
                    // On dry grass, shade always adds to the scaled chance, so shaded dry ground
                    // is planted more often and with taller levels.
                    chance *= foliage / 3.0;
                    chance += shadowFactor;
                } else if( groundType == grassType ) {
                    // On grass, foliage and wetness add together. A sum over 3 raises the chance,
                    // and shade shifts the plant choice instead of the chance.
                    chance *= ( foliage + wet ) / 3.0;
                    typePenalty = shadowFactor;
                    // Heavily shaded, sparse grass falls back to the dry-grass biome. For example,
                    // a factor of 0.4 with a chance of 0.2 switches.
                    if( shadowFactor >= 0.4 && chance <= 0.25 ) {
                        biome = biomes[dryGrassType];
                    }
                }                 
                                
                // One draw per surviving position, so a spot is planted with a probability of
                // about chance.
                double roll = rand.nextDouble();
                if( roll > chance ) continue;
                                
                // Select the plant type from the flora noise
                double plantSelector = floraType.getSample(x, 0, z);

                // The shade penalty can drive the selector negative, and Biome clamps that to its
                // first entry. For example, 0.3 - 0.4 = -0.1 gives index 0.
                plantSelector -= typePenalty;
                
                // Now the ground type, conditions and growth have
                // affected the type of plant growing.
                PlantType plantType = biome.getType(plantSelector);
     
                // The same chance that passed the roll picks the level, so spots with a higher
                // chance get taller or fuller variants.
                int result = plantType.getType(chance);
                
                // Deep shade combined with a very high chance replaces whatever was chosen with
                // test5, the glow-flowers-1 block.
                if( shadowFactor > 0.5 && chance > 0.95 ) {
                    result = test5;
                }           
                
                // Written into the surface leaf at row j, the empty cell checked above.
                leaf.setCell(i, j, k, result);                                      
            }
        }
                
        return true;
    }

}
