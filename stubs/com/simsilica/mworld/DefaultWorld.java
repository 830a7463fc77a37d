// Stand-in for the world library's world implementation (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.tree.TreeLayer;
import com.simsilica.mworld.transaction.CellEdit;

/**
 *  A plain in-memory world.  Leaves (cells, light, fluid) and tree
 *  layers are created empty on first use and kept.  Edits made through
 *  setCell, setLight and setFluid are sent to the cell change listeners.
 */
public class DefaultWorld implements World {

    private final int maxY;
    private final Map<LeafId, LeafData> leaves = new ConcurrentHashMap<>();
    private final Map<LeafId, LightData> lights = new ConcurrentHashMap<>();
    private final Map<LeafId, FluidData> fluids = new ConcurrentHashMap<>();
    private final Map<TileId, TreeLayer> trees = new ConcurrentHashMap<>();
    private final List<CellChangeListener> listeners = new CopyOnWriteArrayList<>();

    public DefaultWorld( int maxY ) {
        this.maxY = maxY;
    }

    @Override
    public int getMaxY() {
        return maxY;
    }

    @Override
    public LeafData getWorldLeaf( Vec3d world ) {
        return getLeaf(LeafId.fromWorld(world.floor()));
    }

    public LeafData getLeaf( LeafId leafId ) {
        return leaves.computeIfAbsent(leafId, LeafData::new);
    }

    @Override
    public LightData getLight( LeafId leafId ) {
        return lights.computeIfAbsent(leafId, LightData::new);
    }

    @Override
    public FluidData getFluid( LeafId leafId ) {
        return fluids.computeIfAbsent(leafId, FluidData::new);
    }

    public ColumnData getColumn( ColumnId columnId ) {
        return new ColumnData(columnId, this);
    }

    /**
     *  Returns the tile's tree layer; the resolution is not used.
     */
    @Override
    public TreeLayer getTrees( TileId tileId, Resolution resolution ) {
        return trees.computeIfAbsent(tileId, TreeLayer::new);
    }

    public int getCell( Vec3i world ) {
        return getLeaf(LeafId.fromWorld(world)).getCell(localX(world), localY(world), localZ(world));
    }

    public void setCell( Vec3i world, int value ) {
        LeafId leafId = LeafId.fromWorld(world);
        getLeaf(leafId).setCell(localX(world), localY(world), localZ(world), value);
        fireCellChanged(new CellChangeEvent(leafId, null, null));
    }

    public void setLight( Vec3i world, int light ) {
        LeafId leafId = LeafId.fromWorld(world);
        getLight(leafId).setCell(localX(world), localY(world), localZ(world), light);
        CellEdit[] edits = { new CellEdit(localX(world), localY(world), localZ(world), light) };
        fireCellChanged(new CellChangeEvent(leafId, edits, null));
    }

    public void setFluid( Vec3i world, int fluid ) {
        LeafId leafId = LeafId.fromWorld(world);
        getFluid(leafId).setCell(localX(world), localY(world), localZ(world), fluid);
        CellEdit[] edits = { new CellEdit(localX(world), localY(world), localZ(world), fluid) };
        fireCellChanged(new CellChangeEvent(leafId, null, edits));
    }

    @Override
    public void addCellChangeListener( CellChangeListener l ) {
        listeners.add(l);
    }

    @Override
    public void removeCellChangeListener( CellChangeListener l ) {
        listeners.remove(l);
    }

    protected void fireCellChanged( CellChangeEvent event ) {
        for( CellChangeListener l : listeners ) {
            l.cellChanged(event);
        }
    }

    private static int localX( Vec3i world ) {
        return Math.floorMod(world.x, LeafData.SIZE);
    }

    private static int localY( Vec3i world ) {
        return Math.floorMod(world.y, LeafData.SIZE);
    }

    private static int localZ( Vec3i world ) {
        return Math.floorMod(world.z, LeafData.SIZE);
    }
}
