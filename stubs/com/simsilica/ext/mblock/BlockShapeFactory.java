// Stand-in for the block physics extension's BlockShapeFactory (written from this project's callers; not the maker's library).
package com.simsilica.ext.mblock;

import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.phys.CellArrayPart;
import com.simsilica.mblock.phys.MBlockShape;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 *  Makes block shapes from the cell array that the first of its loader
 *  functions finds for the name; null when none finds one.
 */
public class BlockShapeFactory implements ShapeFactory<MBlockShape> {

    private final List<Function<String, CellArray>> delegates = new CopyOnWriteArrayList<>();

    public BlockShapeFactory() {
    }

    public void addDelegate( Function<String, CellArray> delegate ) {
        delegates.add(delegate);
    }

    @Override
    public MBlockShape createShape( String name, double scale, Mass mass ) {
        for( Function<String, CellArray> delegate : delegates ) {
            CellArray cells = delegate.apply(name);
            if( cells != null ) {
                return new MBlockShape(new CellArrayPart(cells, scale));
            }
        }
        return null;
    }
}
