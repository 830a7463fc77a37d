package zenratia.world.local;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.FluidUtils;
import com.simsilica.mworld.CellChangeEvent;
import com.simsilica.mworld.CellChangeListener;
import com.simsilica.mworld.FluidData;
import com.simsilica.mworld.transaction.CellEdit;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Calculates the percentage that the camera is submerged in 
 *  underwater relative to the screen plane.  This is used to
 *  create a smooth transition from fluid at the eye to air
 *  in front of the eye.  It is calculated against a straight
 *  ray perpendicular to the screen plane.
 */
public class UnderwaterValue extends AbstractLocalSpaceValue<Double, FluidData> 
                                implements CellChangeListener { 
 
    static Logger log = LoggerFactory.getLogger(UnderwaterValue.class);

    public static final double DISTANCE_EPSILON = 0.0001;
    /**
     * Square of DISTANCE_EPSILON, for comparison against distanceSq.
     */
    public static final double DISTANCE_EPSILON_SQ = DISTANCE_EPSILON * DISTANCE_EPSILON;
    
    private Vec3d pos = new Vec3d();
    private Vec3i cell = new Vec3i();
    private Vec3d look = new Vec3d();
    
    public UnderwaterValue( BasisData<FluidData> basis ) {
        super(basis, 0.0);
    }

    @Override
    public void updatePosition( Vec3d pos, Vec3i newCell, Vec3d look ) {
        // The result depends on exact eye height and look, so any change of either invalidates,
        // not only a new cell.
        boolean changed = false;
        // Moves under 0.0001 are ignored; look must match exactly.
        if( pos.distanceSq(this.pos) > DISTANCE_EPSILON_SQ ) {
            changed = true;
        }
        if( !look.equals(this.look) ) {
            changed = true;
        }
        if( !changed )
            return;
        
        this.pos.set(pos);
        this.cell.set(newCell);
        this.look.set(look);
        invalidate();
    }

    @Override
    public void cellChanged( CellChangeEvent event ) {
        if( isInvalid() )
            return;
        CellEdit[] edits = event.getFluidChanges();
        if( edits == null )
            return;
        if( !Objects.equals(event.getLeafId(), getData().getLeafId()) )
            return;
        invalidate();
    }
    
    protected int getFluidValue() {
        Vec3i origin = getData().getLeafId().getWorld(null);
        int i = cell.x - origin.x;
        int j = cell.y - origin.y;
        int k = cell.z - origin.z;
        if( i < 0 || i >= 32
            || j < 0 || j >= 32
            || k < 0 || k >= 32 ) {
            // No fluid available yet
            return 0;
        }            
        return getData().getCell(i, j, k);
    }
 
    @Override
    protected Double loadValue() {
        int fluidValue = getFluidValue();
        int fluidType = FluidUtils.getType(fluidValue);
        if( fluidType == 0 ) 
            return 0.0;
            
        // Need to figure out the fluid level height
        int fluidLevel = FluidUtils.getLevel(fluidValue);
        // Levels above 7 count as a full cell.
        if( fluidLevel > 7 ) {
            // Always fully submerged
            return 1.0;
        }
        
        // Careful of fluidLevel == 1 and fluidLevel == 7
        double yFluid = (fluidLevel - 1) / 7.0; 
        // Keeps a level 1 surface from lying exactly on the cell floor.
        if( yFluid == 0 )
            yFluid += 1.0/14;
        yFluid += cell.y;
        
        double nearDist = 0.1; // near clip
        
        // Y where we "are looking at" the fluid
        double yScreen = pos.y + look.y * nearDist;
        
        // So looking directly at the fluid would mean these
        // are the same... distance zero.  I think we want
        // something more than distance zero because it means
        // you're inside water.  I think we can display looking
        // at the fluid until our eyes at least crest it because
        // there's the near clip plane and all.          
        double delta = yFluid - yScreen;        
        double svta = yScreen - yFluid;
        // Horizontal length of the look vector; zero only when looking straight up or down.
        double lvta = Math.sqrt(look.x * look.x + look.z * look.z);
        if( lvta == 0 ) {
            // Means we're looking straight down.
            if( svta > 0 ) {
                // We are above the fluid and looking
                // straight down
                return 0.0;
            }
            // Otherwise, somehow we're submerged and looking down
            // while submerged
            return 1.0;
        }
        // Shift to the tan plane
        double scale = -svta / lvta;
        // Do a negative check first since we negate the scale
        double max = 0.07; // sqrt(0.1^2/2), roughly 45 degrees
        double min = -max;
        if( scale < min )
            return 0.0;
        if( scale > max )
            return 1.0;
        // Linear blend between -0.07 and 0.07; a scale of 0 gives 0.5.
        return (scale - min)/(max - min);
    } 
}
