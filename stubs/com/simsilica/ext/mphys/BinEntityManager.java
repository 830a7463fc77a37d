// Stand-in for the physics extension's BinEntityManager (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.simsilica.es.EntityId;
import com.simsilica.mphys.RigidBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Tells the object status listeners when MPhysSystem loads or unloads an
 *  entity's body.
 */
public class BinEntityManager<S> {

    private final List<ObjectStatusListener<S>> listeners = new CopyOnWriteArrayList<>();

    public void addObjectStatusListener( ObjectStatusListener<S> listener ) {
        listeners.add(listener);
    }

    public void removeObjectStatusListener( ObjectStatusListener<S> listener ) {
        listeners.remove(listener);
    }

    void objectLoaded( EntityId entity, RigidBody<EntityId, S> body ) {
        for( ObjectStatusListener<S> l : listeners ) {
            l.objectLoaded(entity, body);
        }
    }

    void objectUnloaded( EntityId entity, RigidBody<EntityId, S> body ) {
        for( ObjectStatusListener<S> l : listeners ) {
            l.objectUnloaded(entity, body);
        }
    }
}
