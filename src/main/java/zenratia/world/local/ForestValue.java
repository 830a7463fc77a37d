/*
 * Derives a forest factor between 0 and 1 from the trees in a neighborhood, relative to the
 * current cell. Only a change of cell invalidates the value. A recompute walks every tree once and
 * builds three things: a centroid of all trees, a centroid of the trees within 32 units, and the
 * nearest tree. It then multiplies a count factor by a distance falloff measured to the audible
 * centroid.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Calculates the local forest factor based on a TreeNeighborhood 
 *  and provides a convenience centroid for audible trees.
 *
 */
public class ForestValue extends AbstractLocalSpaceValue<Double, TreeNeighborhood> { 
 
    static Logger log = LoggerFactory.getLogger(ForestValue.class);
    
    private Vec3i cell = new Vec3i();
    
    private Vec3i nearestTree;
    private double nearestDistSq;
    private Centroid audibleCentroid = new Centroid();
    private Centroid treeCentroid = new Centroid();
    
    private double forestFactor = 0;
    private Vec3d forestDirection = new Vec3d(0, 0, 0);
    
    public ForestValue( BasisData<TreeNeighborhood> basis ) {
        super(basis, 0.0);
    }
 
    @Override
    public void updatePosition( Vec3d pos, Vec3i newCell, Vec3d look ) {
        // Movement within the same cell keeps the cached factor, because the whole computation
        // works from integer cell positions.
        if( cell.equals(newCell) )
            return;
        cell.set(newCell);
        invalidate();
    }

    @Override
    protected Double loadValue() {
        recalculateAmbientEffects();    
        return forestFactor;
    }
    
    protected void recalculateAmbientEffects() {
        this.nearestTree = null;
        this.nearestDistSq = Double.MAX_VALUE;
        audibleCentroid.reset();
        treeCentroid.reset();
        double audibleDistance = 32;
        double startFalloff = 16;
        double audibleDistSq = audibleDistance * audibleDistance;
        getData().visitTrees((origin,tree)->{
            // Tree coordinates are relative to the origin passed with them, so each one is offset
            // into world space before its squared distance from the cell is measured.
            Vec3i loc = origin.add(tree.x, tree.y, tree.z);
            treeCentroid.add(loc);

            double distSq = cell.distanceSq(loc);
            // Comparing squared distances avoids a square root. 32 units becomes 1024.
            if( distSq <= audibleDistSq )
                audibleCentroid.add(loc);
            if( distSq < nearestDistSq ) {                
                this.nearestTree = loc;
                this.nearestDistSq = distSq;
            }
        });

        treeCentroid.calculate();
        audibleCentroid.calculate();

        // With no audible trees, calculate leaves the centre at zero, so the direction points
        // toward the world origin. The count factor of zero still forces the forest factor to
        // zero.
        Vec3d relative = audibleCentroid.center.subtract(cell);
        double earshotDistance = relative.length();
        this.forestDirection = relative.normalize();
        
        relative = treeCentroid.center.subtract(cell);
        
        // Ten or more audible trees give the full count factor. Example: 4 trees give 0.4.
        double countFactor = audibleCentroid.total == 0 ? 0 : Math.min(1, audibleCentroid.total / 10.0);
        double distanceFactor = 1;
        if( earshotDistance > startFalloff ) {
            // Linear falloff between 16 and 32 units. A centroid 24 units away gives 1 - 8/16 =
            // 0.5, and anything beyond 32 clamps to 0.
            distanceFactor = Math.max(0, 1 - (earshotDistance-startFalloff) / (audibleDistance-startFalloff));
        }
        this.forestFactor = countFactor * distanceFactor;

        if( log.isTraceEnabled() )
            log.trace("count factor:" + countFactor + "  distFactor:" + distanceFactor 
                        + "  forestFactor:" + forestFactor);
    }
    
    /**
     * Keeps a running sum and count. calculate turns the sum into a mean in place, so it must run
     * once after all adds and before center is read, and reset must come before the next pass.
     */
    private class Centroid {
        Vec3d center = new Vec3d();
        int total;

        public void add( Vec3d v ) {
            center.addLocal(v);
            total++;
        }
        
        public void add( Vec3i v ) {
            center.addLocal(v);
            total++;
        }
        
        public void reset() {
            total = 0;
            center.set(0,0,0);
        }
        
        public void calculate() {
            if( total > 0 ) {
                center.divideLocal(total);
            }
        }
    }
}
