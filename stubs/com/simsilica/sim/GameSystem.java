// Stand-in for the game system lifecycle interface (written from this project's callers; not the maker's library).
package com.simsilica.sim;

/**
 *  A system whose lifecycle a GameSystemManager runs: initialize, start,
 *  update each frame, stop, terminate.
 */
public interface GameSystem {

    public void initialize( GameSystemManager manager );

    public void start();

    public void update( SimTime time );

    public void stop();

    public void terminate( GameSystemManager manager );
}
