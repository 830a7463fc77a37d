// Stand-in for the physics extension's CompositeShapeFactory (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Asks its delegates in order and returns the first non-null shape.
 */
public class CompositeShapeFactory<S> implements ShapeFactory<S> {

    private final List<ShapeFactory<S>> delegates = new CopyOnWriteArrayList<>();

    @SafeVarargs
    public CompositeShapeFactory( ShapeFactory<S>... delegates ) {
        this.delegates.addAll(Arrays.asList(delegates));
    }

    public void addDelegate( ShapeFactory<S> delegate ) {
        delegates.add(delegate);
    }

    @Override
    public S createShape( String name, double scale, Mass mass ) {
        for( ShapeFactory<S> delegate : delegates ) {
            S result = delegate.createShape(name, scale, mass);
            if( result != null ) {
                return result;
            }
        }
        return null;
    }
}
