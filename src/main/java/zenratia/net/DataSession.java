package zenratia.net;

import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;

import zenratia.assembly.Subassembly;
import zenratia.assembly.db.SubassemblyId;

/**
 *  Client-side access to the assembly and cell-array data that the server holds.
 */
public interface DataSession {

    /**
     * Has the shape of Function<SubassemblyId, Subassembly>, so it can be handed to
     * AssemblyShapeFactory as a method reference.
     */
    public Subassembly getSubassembly( SubassemblyId id );

    public CellArray getCellArray( CellArrayId id );
}
