// Stand-in for the physics extension's ObjectStatusAdapter (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.simsilica.es.EntityId;
import com.simsilica.mphys.RigidBody;

/**
 *  An ObjectStatusListener that does nothing, to extend.
 */
public class ObjectStatusAdapter<S> implements ObjectStatusListener<S> {

    @Override
    public void objectLoaded( EntityId entity, RigidBody<EntityId, S> body ) {
    }

    @Override
    public void objectUnloaded( EntityId entity, RigidBody<EntityId, S> body ) {
    }
}
