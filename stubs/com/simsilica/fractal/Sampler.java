// Stand-in for the fractal library's Sampler (written from this project's callers; not the maker's library).
package com.simsilica.fractal;

/**
 *  A function of 3-D space that gives one value per point.
 */
public interface Sampler {

    public double getSample( double x, double y, double z );
}
