// Stand-in for the physics extension's body factory (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.google.common.base.Function;
import com.simsilica.es.EntityId;
import com.simsilica.mphys.RigidBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Holds the initializers run on every new dynamic body.
 */
public class BodyFactory<S> {

    private final List<Function<RigidBody<EntityId, S>, Void>> dynamicInitializers = new CopyOnWriteArrayList<>();

    public void addDynamicInitializer( Function<RigidBody<EntityId, S>, Void> initializer ) {
        dynamicInitializers.add(initializer);
    }

    /**
     *  Runs the initializers on the body in the order they were added.
     */
    void initializeDynamic( RigidBody<EntityId, S> body ) {
        for( Function<RigidBody<EntityId, S>, Void> f : dynamicInitializers ) {
            f.apply(body);
        }
    }
}
