// Stand-in for the physics extension's ObjectStatusListener (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.simsilica.es.EntityId;
import com.simsilica.mphys.RigidBody;

/**
 *  Hears bodies being loaded into and unloaded from the physics space.
 */
public interface ObjectStatusListener<S> {

    public void objectLoaded( EntityId entity, RigidBody<EntityId, S> body );

    public void objectUnloaded( EntityId entity, RigidBody<EntityId, S> body );
}
