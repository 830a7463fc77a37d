/*
 * Looks up the subassembly through one supplied function and each piece's cell array through
 * another, then puts one scaled part per piece into a single Group wrapped in an MBlockShape. Both
 * lookups come from the constructor, and a failure at any step returns null instead of a partial
 * shape.
 */
package zenratia.assembly;

import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mathd.Quatd;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mblock.phys.CellArrayPart;
import com.simsilica.mblock.phys.Group;
import com.simsilica.mblock.phys.MBlockShape;

import java.util.function.Function;

import zenratia.assembly.db.SubassemblyId;
import zenratia.shape.ShapeName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Creates shapes for "&lt;subassembly id&gt;.assembly" names: a Group holding one
 *  CellArrayPart per piece of the subassembly, placed at the piece's (scaled) local
 *  position and rotation.  Returns null for other names and for ids it cannot resolve.
 */
public class AssemblyShapeFactory implements ShapeFactory<MBlockShape> {

    static Logger log = LoggerFactory.getLogger(AssemblyShapeFactory.class);

    /**
     * If this lookup returns null for an id, createShape returns null.
     */
    private Function<SubassemblyId, Subassembly> subassemblies;
    private Function<CellArrayId, CellArray> cellArrays;

    public AssemblyShapeFactory( Function<SubassemblyId, Subassembly> subassemblies,
                                 Function<CellArrayId, CellArray> cellArrays ) {
        this.subassemblies = subassemblies;
        this.cellArrays = cellArrays;
    }

    @Override
    public MBlockShape createShape( String shapeName, double scale, Mass mass ) {
        ShapeName name = ShapeName.parse(shapeName);
        if( !"assembly".equals(name.getType()) ) {
            return null;
        }

        Subassembly sub;
        // Only a NumberFormatException from SubassemblyId.parse is caught, so a name part that is
        // not a decimal long, such as "abc", is logged and rejected.
        try {
            sub = subassemblies.apply(SubassemblyId.parse(name.getName()));
        } catch( NumberFormatException e ) {
            log.warn("Not a subassembly id:" + shapeName);
            return null;
        }
        if( sub == null ) {
            return null;
        }

        Group group = new Group(shapeName);
        for( Subassembly.Piece piece : sub.getPieces() ) {
            CellArray cells = cellArrays.apply(piece.getCells());
            // One missing cell array rejects the whole assembly, so a shape is never built with
            // pieces left out.
            if( cells == null ) {
                log.warn("Missing cell array:" + piece.getCells() + " for:" + shapeName);
                return null;
            }
            CellArrayPart part = new CellArrayPart(cells, scale);
            // The offset is scaled along with the cells so the spacing stays in proportion: at
            // scale 2, a piece at (1, 0, 0) is placed at (2, 0, 0).
            part.setLocalPosition(piece.getPosition().mult(scale));
            part.setLocalOrientation(new Quatd(piece.getRotation()));
            group.addChild(part);
        }
        return new MBlockShape(group);
    }
}
