// Stand-in for the UI library's Tweens (written from this project's callers; not the maker's library).
package com.simsilica.lemur.anim;

import java.util.Arrays;

/**
 *  Static factory methods for composite tweens.
 */
public class Tweens {

    /**
     *  Returns a tween that plays the given tweens one after another.  Its
     *  length is the sum of theirs.
     */
    public static Tween sequence( Tween... tweens ) {
        return new Sequence(tweens);
    }

    private static class Sequence implements Tween {
        private final Tween[] tweens;
        private final double length;

        public Sequence( Tween[] tweens ) {
            this.tweens = tweens.clone();
            double sum = 0;
            for( Tween t : tweens ) {
                sum += t.getLength();
            }
            this.length = sum;
        }

        @Override
        public double getLength() {
            return length;
        }

        /**
         *  Drives the part that contains t, with t made relative to that
         *  part's start.  Times past the end go to the last part.
         */
        @Override
        public boolean interpolate( double t ) {
            double start = 0;
            int last = tweens.length - 1;
            for( int i = 0; i < last; i++ ) {
                double end = start + tweens[i].getLength();
                if( t < end ) {
                    tweens[i].interpolate(t - start);
                    return true;
                }
                start = end;
            }
            tweens[last].interpolate(t - start);
            return t < length;
        }

        @Override
        public String toString() {
            return "Sequence[length=" + length + ", tweens=" + Arrays.asList(tweens) + "]";
        }
    }
}
