// Stand-in for the UI library's Tween (written from this project's callers; not the maker's library).
package com.simsilica.lemur.anim;

/**
 *  Something that changes over a fixed length of time and can be set to its
 *  state at any time from its start.
 */
public interface Tween {

    /**
     *  Returns the length of this tween in seconds.
     */
    public double getLength();

    /**
     *  Applies the state at t seconds from the start.  Returns true while
     *  t is still within the tween's length.
     */
    public boolean interpolate( double t );
}
