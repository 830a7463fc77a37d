package zenratia.shape;

import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mblock.phys.CellArrayPart;
import com.simsilica.mblock.phys.MBlockShape;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Creates shapes for "&lt;cell array id&gt;.fabric" names from the stored cell array
 *  with that id.  Returns null for other names and for ids the storage does not have.
 */
public class FabricShapeFactory implements ShapeFactory<MBlockShape> {

    static Logger log = LoggerFactory.getLogger(FabricShapeFactory.class);

    private Function<CellArrayId, CellArray> cellArrays;

    public FabricShapeFactory( Function<CellArrayId, CellArray> cellArrays ) {
        this.cellArrays = cellArrays;
    }

    @Override
    public MBlockShape createShape( String shapeName, double scale, Mass mass ) {
        ShapeName name = ShapeName.parse(shapeName);
        // Compared case-sensitively, so "Fabric" is not this factory's type.
        if( !"fabric".equals(name.getType()) ) {
            return null;
        }

        CellArray cells;
        try {
            // Only a malformed id is caught. Exceptions from the lookup function reach the caller.
            cells = cellArrays.apply(CellArrayId.parse(name.getName()));
        } catch( NumberFormatException e ) {
            log.warn("Not a cell array id:" + shapeName);
            return null;
        }
        // An unknown id returns null without a warning, unlike a malformed one.
        if( cells == null ) {
            return null;
        }
        // A single part, not wrapped in a Group as assembly shapes are.
        return new MBlockShape(new CellArrayPart(cells, scale));
    }
}
