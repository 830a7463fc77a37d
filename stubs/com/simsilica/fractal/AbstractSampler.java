// Stand-in for the fractal library's AbstractSampler (written from this project's callers; not the maker's library).
package com.simsilica.fractal;

/**
 *  Base class for samplers that declare the range of their output.
 */
public abstract class AbstractSampler implements Sampler {

    private final double min;
    private final double max;

    protected AbstractSampler( double min, double max ) {
        this.min = min;
        this.max = max;
    }

    /**
     *  Returns the lowest value this sampler gives.
     */
    public double getMin() {
        return min;
    }

    /**
     *  Returns the highest value this sampler gives.
     */
    public double getMax() {
        return max;
    }
}
