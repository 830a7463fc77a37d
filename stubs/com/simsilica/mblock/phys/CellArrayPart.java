// Stand-in for the block physics library's cell array part (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.MaskUtils;

/**
 *  A part made of the solid cells of a CellArray, each a cube of size
 *  scale and density 1.  The origin is the array's minimum corner.
 */
public class CellArrayPart extends Part {

    private final CellArray cells;
    private final double scale;
    private final double mass;
    private final Vec3d cog;

    public CellArrayPart( CellArray cells, double scale ) {
        this.cells = cells;
        this.scale = scale;

        int count = 0;
        Vec3d sum = new Vec3d();
        for( int x = 0; x < cells.getSizeX(); x++ ) {
            for( int y = 0; y < cells.getSizeY(); y++ ) {
                for( int z = 0; z < cells.getSizeZ(); z++ ) {
                    if( MaskUtils.getType(cells.getCell(x, y, z)) != 0 ) {
                        count++;
                        sum.addLocal(x + 0.5, y + 0.5, z + 0.5);
                    }
                }
            }
        }
        this.mass = count * scale * scale * scale;
        if( count == 0 ) {
            // No solid cell: use the centre of the box
            this.cog = new Vec3d(cells.getSizeX() * 0.5, cells.getSizeY() * 0.5, cells.getSizeZ() * 0.5).multLocal(scale);
        } else {
            this.cog = sum.multLocal(scale / count);
        }
    }

    public CellArray getCells() {
        return cells;
    }

    public double getScale() {
        return scale;
    }

    @Override
    public double getMass() {
        return mass;
    }

    @Override
    public Vec3d getCog() {
        return new Vec3d(cog);
    }

    @Override
    public double getBoundingRadius() {
        return new Vec3d(cells.getSizeX(), cells.getSizeY(), cells.getSizeZ()).length() * scale;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("size", cells.getSizeX() + "x" + cells.getSizeY() + "x" + cells.getSizeZ())
                .add("scale", scale)
                .add("mass", mass)
                .add("localPosition", getLocalPosition())
                .add("localOrientation", getLocalOrientation())
                .toString();
    }
}
