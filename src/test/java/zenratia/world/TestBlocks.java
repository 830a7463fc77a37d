package zenratia.world;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockType;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.MaskUtils;

/**
 *  Registers the game's block types that the world tests need, once per JVM.
 */
public class TestBlocks {

    private static final String[] FLORA = { "tall-grass", "tall-dry-grass", "low-dry-grass", "low-grass",
            "medium-grass", "low-brush", "tall-brush", "flowers-1", "flowers-2", "flowers-3", "wild-flowers",
            "glow-flowers-1", "medium-dry-grass", "low-dry-brush", "tall-dry-brush", "dry-flowers-1",
            "dry-flowers-2", "dry-flowers-3", "dry-wild-flowers" };

    public static synchronized void register() {
        for( String name : new String[] { "sand", "dirt", "grass", "dry-grass", "snow", "leaves" } ) {
            type(name, "cube");
        }
        for( String shape : FLORA ) {
            type("flora", shape);
        }
    }

    /**
     *  Returns the id of the type, registering it first if needed.
     */
    public static synchronized int type( String name, String shape ) {
        BlockName blockName = new BlockName(name, shape);
        int id = BlockTypeIndex.findType(blockName, -1);
        return id >= 0 ? id : BlockTypeIndex.register(new BlockType(blockName));
    }

    /**
     *  Returns the shape part of the name of the cell's block type ("flowers-1" for flora:flowers-1).
     */
    public static String shape( int cell ) {
        return BlockTypeIndex.getType(MaskUtils.getType(cell)).getName().getShape();
    }
}
