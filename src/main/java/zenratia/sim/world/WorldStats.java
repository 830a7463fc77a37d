/*
 * Scans a world column from the top down to find what lies on its surface, and keeps named sets of
 * block type ids chosen by a name pattern or a predicate. initialize() fetches the World, records
 * its maximum y and builds the "flowers" and "leaves" sets, so the scan methods can only run after
 * it. All three scans share one walk: leaves are fetched in 32-unit steps from yMax downward, and
 * at each of the 32x32 x/z positions cells are read from the top of the leaf down until a Terrain
 * cell is met. Once a position reaches Terrain it is skipped in every lower leaf. The scans differ
 * only in what they collect: a yes/no once a count is reached, the world positions of matches, or
 * a count per type.
 */
package zenratia.sim.world;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.simsilica.es.EntityData;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockType;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.MaskUtils;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.LeafData;
import com.simsilica.mworld.World;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Just a nice place for some common world scanning
 *  operations.
 */
public class WorldStats extends AbstractGameSystem {
 
    static Logger log = LoggerFactory.getLogger(WorldStats.class);
 
    private static final Function<Object, String> TO_STRING = Functions.toStringFunction();
 
    private EntityData ed;
    private World world;
    private WorldManager worldManager;
    /**
     * Highest world y, taken from the World during initialize(); every scan starts its first leaf
     * lookup at this height.
     */
    private int yMax;
 
    /**
     * Maps a set name to block type ids, which are indices into BlockTypeIndex.getTypes(); calling
     * setBlockSet again with the same name replaces the earlier set.
     */
    private Map<String, Set<Integer>> blockSets = new HashMap<>(); 
 
    public WorldStats() {
    }
 
    /**
     * Returns the stored set itself rather than a copy, or an immutable empty set for an unknown
     * name, so callers never receive null.
     */
    public Set<Integer> getBlockSet( String name ) {
        Set<Integer> set = blockSets.get(name);
        return set == null ? Collections.emptySet() : set;
    }
 
    /**
     * Tests each non-null entry of the type index against the filter and stores the array index of
     * every match, so the set holds type ids in the same numbering that MaskUtils.getType reads
     * from cells.
     */
    public void setBlockSet( String name, Predicate<BlockType> filter ) {
        log.info("server-test-mod setBlockSet(" + name + ", " + filter + ")");
        Set<Integer> set = new HashSet<>();
        BlockType[] types = BlockTypeIndex.getTypes();
        for( int i = 0; i < types.length; i++ ) {
            BlockType type = types[i];
            if( type == null )
                continue;
            if( filter.test(type) ) {
                log.info(name + ":Including type:" + type.getName());
                set.add(i);
            }  
        }   
        this.blockSets.put(name, set); 
        log.info(name + " = " + set);
    }
 
    /**
     * The regular expression may match anywhere in the type name, not just the whole name; for
     * example "leaves.*" includes any name that contains "leaves".
     */
    public void setBlockSet( String name, String pattern ) {
        Predicate<CharSequence> pred = Predicates.containsPattern(pattern);
        setBlockSet(name, type -> pred.test(String.valueOf(type.getName())));
    }
  
    /**
     * Returns true as soon as minCount matching cells have been seen, so with minCount 3 the scan
     * stops at the third match; because the check follows the increment, a minCount of zero or
     * below returns true at the first match and false if there is none.
     */
    public boolean hasSurfaceBlocks( ColumnId columnId, Set<Integer> types, int minCount ) {
        long start = System.nanoTime();
        try { 
            int count = 0;
            Vec3i origin = columnId.getWorld(null);
            // Indexed by local x (i) and z (k); it persists across leaves so that lower leaves
            // skip positions already known to be underground.
            boolean[][] ground = new boolean[32][32];
            Vec3d leafLoc = origin.toVec3d();
            // Steps down one leaf height at a time and never below 0; for example yMax 100 visits
            // 100, 68, 36 and 4.
            for( int y = yMax; y >= 0; y -= 32 ) {
                leafLoc.y = y;
                LeafData leaf = world.getWorldLeaf(leafLoc);
                // Missing or empty leaves mark no ground, so positions over open air go on being
                // scanned in the next leaf down.
                if( leaf == null || leaf.isEmpty() )
                    continue;
                leaf.getLeafId().getWorld(null);
                 
                for( int i = 0; i < 32; i++ ) {
                    for( int k = 0; k < 32; k++ ) {
                        // Check to see if we are already under ground
                        if( ground[i][k] )
                            continue; 
                            
                        // The type test runs before the Terrain test, so a match counts anywhere
                        // above the first Terrain cell and also in that Terrain cell itself.
                        for( int j = 31; j >= 0; j-- ) {
                            int value = leaf.getCell(i, j, k);
                            int type = MaskUtils.getType(value);
                            if( types.contains(type) ) {
                                if( ++count >= minCount ) {
                                    return true;// early bail out
                                }
                            }   
                            CellGenType genType = CellGenType.getType(value);
                            if( genType == CellGenType.Terrain ) {
                                ground[i][k] = true;
                                break;
                            }          
                        } 
                    }   
                }   
            }   
            return false;
        } finally {
            // Sits in the finally block so the elapsed time is logged whether the scan returns
            // early, falls through or throws.
            long end = System.nanoTime();
            log.info(String.format("hasSurfaceBlocks() %.02f ms", ((end - start) / 1000000.0)));
        }   
    }   
         
    /**
     * Uses the same top-down walk as hasSurfaceBlocks but never stops early, and collects the
     * world position of every matching cell.
     */
    public List<Vec3i> getSurfaceBlocks( ColumnId columnId, Set<Integer> types ) {
        long start = System.nanoTime();
        List<Vec3i> results = new ArrayList<>();
        Vec3i origin = columnId.getWorld(null);
        boolean[][] ground = new boolean[32][32];
        Vec3d leafLoc = origin.toVec3d();
        for( int y = yMax; y >= 0; y -= 32 ) {
            leafLoc.y = y;
            LeafData leaf = world.getWorldLeaf(leafLoc);
            if( leaf == null || leaf.isEmpty() )
                continue;
            // The leaf's world origin turns local i, j, k into world coordinates.
            Vec3i leafOrigin = leaf.getLeafId().getWorld(null);
             
            for( int i = 0; i < 32; i++ ) {
                for( int k = 0; k < 32; k++ ) {
                    // Check to see if we are already under ground
                    if( ground[i][k] )
                        continue; 
                        
                    for( int j = 31; j >= 0; j-- ) {
                        int value = leaf.getCell(i, j, k);
                        int type = MaskUtils.getType(value);
                        if( types.contains(type) ) {
                            // For example, leaf origin (64, 32, 0) and cell (1, 5, 2) give (65,
                            // 37, 2).
                            results.add(leafOrigin.add(i, j, k));
                        }   
                        CellGenType genType = CellGenType.getType(value);
                        if( genType == CellGenType.Terrain ) {
                            ground[i][k] = true;
                            break;
                        }          
                    } 
                }   
            }   
        }   
        long end = System.nanoTime();
        log.info(String.format("getSurfaceBlocks() %.02f ms", ((end - start) / 1000000.0)));
        return results;
    }   
         
    /**
     * Counts every cell type seen from the top of each position down to and including its first
     * Terrain cell, so open air and other non-Terrain cells above the ground are counted too.
     */
    public Map<Integer,Integer> getSurfaceCounts( ColumnId columnId ) {
        long start = System.nanoTime();
        Map<Integer,Integer> results = new HashMap<>();
        Vec3i origin = columnId.getWorld(null);
        boolean[][] ground = new boolean[32][32];
        Vec3d leafLoc = origin.toVec3d();
        for( int y = yMax; y >= 0; y -= 32 ) {
            leafLoc.y = y;
            LeafData leaf = world.getWorldLeaf(leafLoc);
            if( leaf == null || leaf.isEmpty() )
                continue;
             
            for( int i = 0; i < 32; i++ ) {
                for( int k = 0; k < 32; k++ ) {
                    // Check to see if we are already under ground
                    if( ground[i][k] )
                        continue; 
                        
                    for( int j = 31; j >= 0; j-- ) {
                        int value = leaf.getCell(i, j, k);
                        int type = MaskUtils.getType(value);
                        // The first sighting of a type stores 1, and each later sighting adds one.
                        Integer count = results.get(type);
                        if( count == null ) {
                            results.put(type, 1);
                        } else {
                            results.put(type, count + 1);
                        }      
                        CellGenType genType = CellGenType.getType(value);
                        if( genType == CellGenType.Terrain ) {
                            ground[i][k] = true;
                            break;
                        }          
                    } 
                }   
            }   
        }   
        long end = System.nanoTime();
        log.info(String.format("getSurfaceCounts() %.02f ms", ((end - start) / 1000000.0)));
        return results;
    }   
         
    @Override
    protected void initialize() {
        ed = getSystem(EntityData.class, true);
        worldManager = getSystem(WorldManager.class, true);
        world = getSystem(World.class, true);
        // yMax has to be set here, before any scan reads it.
        yMax = world.getMaxY();
   
        // The default sets are built once the World is available; each pattern can match anywhere
        // in a type name.
        setBlockSet("flowers", "flora.*flower");  
        setBlockSet("leaves", "leaves.*");  
    }
 
    @Override
    protected void terminate() {
    }
    
    public void start() {
    }

    /**
     * Does no per-frame work; this system is only used through direct calls to its scan and set
     * methods.
     */
    public void update( SimTime tpf ) {
    }

    public void stop() {
    }
}
