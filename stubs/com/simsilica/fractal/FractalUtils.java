// Stand-in for the fractal library's FractalUtils (written from this project's callers; not the maker's library).
package com.simsilica.fractal;

/**
 *  Static helpers for working with sample values.
 */
public class FractalUtils {

    /**
     *  Maps v from the range min..max to 0..1.  Values outside the range are
     *  not clamped.
     */
    public static double normalize( double v, double min, double max ) {
        return (v - min) / (max - min);
    }
}
