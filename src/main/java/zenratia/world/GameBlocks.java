package zenratia.world;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockType;
import com.simsilica.mblock.BlockTypeIndex;

/**
 *  Registers the game's block types that the code looks up by name: the ground
 *  cubes, leaves and each flora kind that FloraColumnProcessor plants.  It must
 *  run before those lookups, and types already registered are kept, so calling
 *  it again changes nothing.
 */
public class GameBlocks {

    private static final String[] CUBES = { "sand", "dirt", "grass", "dry-grass", "snow", "leaves" };

    private static final String[] FLORA = { "tall-grass", "tall-dry-grass", "low-dry-grass", "low-grass",
            "medium-grass", "low-brush", "tall-brush", "flowers-1", "flowers-2", "flowers-3", "wild-flowers",
            "glow-flowers-1", "medium-dry-grass", "low-dry-brush", "tall-dry-brush", "dry-flowers-1",
            "dry-flowers-2", "dry-flowers-3", "dry-wild-flowers" };

    /**
     * synchronized, so two threads calling at once cannot both find a name missing and register it
     * twice.
     */
    public static synchronized void register() {
        for( String name : CUBES ) {
            register(name, "cube");
        }
        for( String shape : FLORA ) {
            // For flora the shared name is "flora" and the array entry is the shape, the reverse
            // of the cubes.
            register("flora", shape);
        }
    }

    private static void register( String name, String shape ) {
        BlockName blockName = new BlockName(name, shape);
        // A negative index means the name is not registered yet.
        if( BlockTypeIndex.findType(blockName, -1) < 0 ) {
            BlockTypeIndex.register(new BlockType(blockName));
        }
    }
}
