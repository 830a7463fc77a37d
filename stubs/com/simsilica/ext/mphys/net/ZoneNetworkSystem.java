// Stand-in for the physics extension's ZoneNetworkSystem (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys.net;

import com.simsilica.ethereal.zone.ZoneManager;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Runs one zone frame per update: every listener's beginUpdate(frameTime),
 *  then every listener's endUpdate().
 */
public class ZoneNetworkSystem extends AbstractGameSystem {

    private final ZoneManager zones = new ZoneManager();
    private final List<ZoneNetworkListener> listeners = new CopyOnWriteArrayList<>();

    public ZoneNetworkSystem() {
    }

    public ZoneManager getZones() {
        return zones;
    }

    public void addZoneNetworkListener( ZoneNetworkListener listener ) {
        listeners.add(listener);
    }

    public void removeZoneNetworkListener( ZoneNetworkListener listener ) {
        listeners.remove(listener);
    }

    @Override
    public void update( SimTime time ) {
        long frameTime = time.getTime();
        for( ZoneNetworkListener l : listeners ) {
            l.beginUpdate(frameTime);
        }
        for( ZoneNetworkListener l : listeners ) {
            l.endUpdate();
        }
    }
}
