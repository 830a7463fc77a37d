/*
 * Ties three basis data sources (light, fluid and trees) to the values built on them, and drives
 * them all from a player position. World cell change events go into a concurrent queue and are
 * dispatched only when applyWorldUpdates drains it. A caller moves the position with
 * updatePosition, which refreshes the values and rekeys the basis data, and then calls reload to
 * fetch any basis data that was cleared.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.CellChangeEvent;
import com.simsilica.mworld.CellChangeListener;
import com.simsilica.mworld.FluidData;
import com.simsilica.mworld.LightData;
import com.simsilica.mworld.World;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages specific "local space" values that are useful to 
 *  the player and their immediate neighborhood.
 *
 */
public class LocalSpace { 
 
    static Logger log = LoggerFactory.getLogger(LocalSpace.class);
    
    private World world;
    private WorldObserver worldObserver = new WorldObserver();
    /**
     * Events are queued here rather than applied at once, so values change only when
     * applyWorldUpdates is called.
     */
    private ConcurrentLinkedQueue<CellChangeEvent> worldUpdates = new ConcurrentLinkedQueue<>();
    
    private Vec3d pos = new Vec3d();
    private Vec3i cell = new Vec3i();
 
    private BasisData[] basisData;
    private LocalSpaceValue[] values;
    private CellChangeListener[] cellListeners;
    
    private LightValue light;
    private UnderwaterValue underwater;
    private ForestValue forest;
 
    public LocalSpace( World world ) {
        this.world = world;
        world.addCellChangeListener(worldObserver);
        
        BasisData<LightData> lightData = new LightBasisData(world); 
        BasisData<FluidData> fluidData = new FluidBasisData(world); 
        BasisData<TreeNeighborhood> treeData = new TreeBasisData(world); 
        basisData = new BasisData[] { lightData, fluidData, treeData };
        
        light = new LightValue(lightData);
        underwater = new UnderwaterValue(fluidData);
        forest = new ForestValue(treeData);
        values = new LocalSpaceValue[] { light, underwater, forest };
        // Only the light and underwater values react to cell edits. The forest value reacts only
        // to cell moves.
        cellListeners = new CellChangeListener[] { light, underwater };
    }
    
    public void release() {
        world.removeCellChangeListener(worldObserver);
        worldUpdates.clear();
    }
 
    public LightValue getLightValue() {
        return light;
    }
    
    public UnderwaterValue getUnderwaterValue() {
        return underwater;
    }
    
    public ForestValue getForestValue() {
        return forest;
    }
    
    public boolean updatePosition( Vec3d newPos, Vec3d look ) {    
        pos.set(newPos);
        // Clamps y into the range 0 to maxY-1 so the floored cell stays inside the world's
        // vertical range. The clamped position is also what the values receive.
        if( pos.y < 0 ) {
            pos.y = 0;
        } else if( pos.y >= world.getMaxY() ) {
            pos.y = world.getMaxY() - 1;
        }
        
        Vec3i newCell = pos.floor();
        
        // Values are updated before the same-cell check because a value may react to movement
        // within a cell or to a new look direction, as UnderwaterValue does.
        for( LocalSpaceValue v : values ) {
            v.updatePosition(pos, newCell, look);
        }
        
        if( cell.equals(newCell) )
            return false;
            
        cell.set(newCell);
        
        boolean changed = false;        
        // Every basis is asked, even after one reports a change, because each must rekey itself.
        // The result is true if any key changed, which means reload has work to do.
        for( BasisData data : basisData ) {
            if( data.updatePosition(cell) )
                changed = true;
        } 
        return changed;
    } 
    
    public void applyWorldUpdates() {
        CellChangeEvent event = null;
        // Drains on the calling thread until the queue is empty. Each event goes to every listener
        // in array order.
        while( (event = worldUpdates.poll()) != null ) {
            for( CellChangeListener l : cellListeners ) {
                l.cellChanged(event);
            }
        }
    }
    
    /**
     *  Reloads any basis data that was invalidated.
     */
    public void reload() {
        // Only cleared data is fetched, so a call with nothing invalid does no loading.
        for( BasisData data : basisData ) {
            if( data.isInvalid() )
                data.reload();
        } 
    } 
    
    private class WorldObserver implements CellChangeListener {

        @Override
        public void cellChanged( CellChangeEvent event ) {
            // Only enqueues the event; it is handled when the queue is drained.
            worldUpdates.add(event);
        }        
    } 
}
