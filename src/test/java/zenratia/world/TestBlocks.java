package zenratia.world;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.MaskUtils;

/**
 *  Looks up the game's block types for the world tests.
 */
public class TestBlocks {

    /**
     *  Returns the id of the type, which GameBlocks registers.
     */
    public static int type( String name, String shape ) {
        return BlockTypeIndex.findType(new BlockName(name, shape), -1);
    }

    /**
     *  Returns the shape part of the name of the cell's block type ("flowers-1" for flora:flowers-1).
     */
    public static String shape( int cell ) {
        // MaskUtils.getType takes the type out of the cell value, so Flora-flagged cells resolve
        // too.
        return BlockTypeIndex.getType(MaskUtils.getType(cell)).getName().getShape();
    }
}
