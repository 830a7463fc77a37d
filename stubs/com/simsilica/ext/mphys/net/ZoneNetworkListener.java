// Stand-in for the physics extension's ZoneNetworkListener (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys.net;

/**
 *  Called around each zone frame: beginUpdate() first, then endUpdate(),
 *  where listeners push their state into the ZoneManager.
 */
public interface ZoneNetworkListener {

    public void beginUpdate( long frameTime );

    public void endUpdate();
}
