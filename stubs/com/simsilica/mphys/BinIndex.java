// Stand-in for the physics library's bin index (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  The bodies of a physics space by id, in the order they were added.
 */
public class BinIndex<K, S> {

    private final Map<K, RigidBody<K, S>> bodies = new LinkedHashMap<>();

    /**
     *  Returns the body with the id, or null when it is not loaded.
     */
    public synchronized RigidBody<K, S> getRigidBody( K id ) {
        return bodies.get(id);
    }

    public synchronized void add( RigidBody<K, S> body ) {
        bodies.put(body.id, body);
    }

    /**
     *  Returns the removed body or null.
     */
    public synchronized RigidBody<K, S> remove( K id ) {
        return bodies.remove(id);
    }

    /**
     *  Makes the body active again: here every loaded body is stepped, so
     *  this wakes it up.
     */
    public void activate( RigidBody<K, S> body ) {
        body.wakeUp();
    }

    /**
     *  Returns a snapshot of the loaded bodies.
     */
    public synchronized List<RigidBody<K, S>> getRigidBodies() {
        return new ArrayList<>(bodies.values());
    }
}
