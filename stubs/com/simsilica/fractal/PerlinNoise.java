// Stand-in for the fractal library's PerlinNoise (written from this project's callers; not the maker's library).
package com.simsilica.fractal;

import java.util.Random;

/**
 *  Seeded 3-D gradient noise (improved Perlin noise).  The permutation table
 *  is shuffled with java.util.Random(seed), so the same seed always gives the
 *  same noise.  Samples are 0 at integer lattice points and vary smoothly in
 *  between; the result is scaled so that samples lie within about plus or
 *  minus 1/sqrt(2).
 */
public class PerlinNoise implements Sampler {

    /**
     *  The raw noise reaches about plus or minus 1; this brings it to about
     *  plus or minus 1/sqrt(2), the range callers normalize against.
     */
    private static final double SCALE = 1 / Math.sqrt(2);

    private final int[] perm = new int[512];

    public PerlinNoise( long seed ) {
        int[] p = new int[256];
        for( int i = 0; i < 256; i++ ) {
            p[i] = i;
        }
        Random random = new Random(seed);
        for( int i = 255; i > 0; i-- ) {
            int j = random.nextInt(i + 1);
            int swap = p[i];
            p[i] = p[j];
            p[j] = swap;
        }
        for( int i = 0; i < 512; i++ ) {
            perm[i] = p[i & 255];
        }
    }

    @Override
    public double getSample( double x, double y, double z ) {
        double fx = Math.floor(x);
        double fy = Math.floor(y);
        double fz = Math.floor(z);
        int xi = (int)fx & 255;
        int yi = (int)fy & 255;
        int zi = (int)fz & 255;
        x -= fx;
        y -= fy;
        z -= fz;
        double u = fade(x);
        double v = fade(y);
        double w = fade(z);

        int a = perm[xi] + yi;
        int aa = perm[a] + zi;
        int ab = perm[a + 1] + zi;
        int b = perm[xi + 1] + yi;
        int ba = perm[b] + zi;
        int bb = perm[b + 1] + zi;

        double result = lerp(w, lerp(v, lerp(u, grad(perm[aa], x, y, z),
                                                grad(perm[ba], x - 1, y, z)),
                                        lerp(u, grad(perm[ab], x, y - 1, z),
                                                grad(perm[bb], x - 1, y - 1, z))),
                                lerp(v, lerp(u, grad(perm[aa + 1], x, y, z - 1),
                                                grad(perm[ba + 1], x - 1, y, z - 1)),
                                        lerp(u, grad(perm[ab + 1], x, y - 1, z - 1),
                                                grad(perm[bb + 1], x - 1, y - 1, z - 1))));
        return result * SCALE;
    }

    private static double fade( double t ) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp( double t, double a, double b ) {
        return a + t * (b - a);
    }

    /**
     *  Dot product of (x, y, z) with one of the 12 edge gradients picked by
     *  the low 4 bits of the hash.
     */
    private static double grad( int hash, double x, double y, double z ) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    @Override
    public String toString() {
        return "PerlinNoise[]";
    }
}
