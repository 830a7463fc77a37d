package zenratia.shape;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.CellArray;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Loads "&lt;block type name&gt;.fax" names as a one-cell CellArray holding that block
 *  type.  The block type name is "name" or "name:shape", the shape defaulting to "cube".
 *  Returns null for other names and for unknown block types, so a loader chain falls through.
 */
public class FaxBlocksFunction implements Function<String, CellArray> {

    static Logger log = LoggerFactory.getLogger(FaxBlocksFunction.class);

    public FaxBlocksFunction() {
    }

    @Override
    public CellArray apply( String shapeName ) {
        ShapeName name = ShapeName.parse(shapeName);
        // A null name or any type but "fax" returns null, so the next loader in a chain can try
        // the name.
        if( !"fax".equals(name.getType()) ) {
            return null;
        }

        String blockName = name.getName();
        String blockShape = "cube";
        // Splits at the first colon, so "stone:slab" gives name "stone" and shape "slab"; any
        // later colons stay in the shape.
        int split = blockName.indexOf(':');
        if( split >= 0 ) {
            blockShape = blockName.substring(split + 1);
            blockName = blockName.substring(0, split);
        }

        // With -1 as the fallback, an unknown name gives a negative type.
        int type = BlockTypeIndex.findType(new BlockName(blockName, blockShape), -1);
        if( type < 0 ) {
            log.warn("Unknown block type for:" + shapeName);
            return null;
        }

        CellArray result = new CellArray(1, 1, 1);
        result.setCell(0, 0, 0, type);
        return result;
    }
}
