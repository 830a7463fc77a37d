// Stand-in for the physics extension's ShapeFactory (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

/**
 *  Creates a shape for a shape name, or null when it does not handle the
 *  name.  Each call gives a fresh shape.
 */
public interface ShapeFactory<S> {

    public S createShape( String name, double scale, Mass mass );
}
