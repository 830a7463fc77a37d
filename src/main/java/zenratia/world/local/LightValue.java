/*
 * Exposes the packed light value at the current cell, read from a leaf's LightData. Moving to
 * another cell invalidates it. As a CellChangeListener it also invalidates when an event carries
 * light changes for the loaded leaf. The value is then read back lazily on the next getObject.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.LightUtils;
import com.simsilica.mworld.CellChangeEvent;
import com.simsilica.mworld.CellChangeListener;
import com.simsilica.mworld.LightData;
import com.simsilica.mworld.transaction.CellEdit;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Tracks the raw light value of the cell at the current
 *  position.
 *
 */
public class LightValue extends AbstractLocalSpaceValue<Integer, LightData>
                       implements CellChangeListener { 
 
    static Logger log = LoggerFactory.getLogger(LightValue.class);
    
    private Vec3i cell = new Vec3i();
    
    public LightValue( BasisData<LightData> basis ) {
        super(basis, -1);
    }
    
    /**
     *  Returns the sun component of the current block of the
     *  underlying data.
     */    
    public int getSun() {
        return LightUtils.sun(getObject());
    }

    @Override
    public void updatePosition( Vec3d pos, Vec3i newCell, Vec3d look ) {
        if( cell.equals(newCell) )
            return;
        cell.set(newCell);
        invalidate();
    }
    
    @Override
    public void cellChanged( CellChangeEvent event ) {
        // Events are skipped while already invalid, since the next read reloads anyway. This also
        // avoids reading getData while the basis data is cleared.
        if( isInvalid() )
            return;
        CellEdit[] edits = event.getLightChanges();
        if( edits == null )
            return;
        // Edits to other leaves cannot affect the cell read from this leaf's data.
        if( !Objects.equals(event.getLeafId(), getData().getLeafId()) )
            return;
        invalidate();
    }
    
    @Override
    protected Integer loadValue() {
        Vec3i origin = getData().getLeafId().getWorld(null);
        int i = cell.x - origin.x;
        int j = cell.y - origin.y;
        int k = cell.z - origin.z;
        // The offsets index a 32-cell cube that starts at the leaf origin. A cell outside that
        // range means the loaded leaf does not contain the current cell, so 0 is returned instead.
        if( i < 0 || i >= 32
            || j < 0 || j >= 32
            || k < 0 || k >= 32 ) {
            // No light available yet
            return 0;
        }            
        return getData().getCell(i, j, k);
    }

}
