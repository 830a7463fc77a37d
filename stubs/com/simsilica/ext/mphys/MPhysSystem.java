// Stand-in for the physics extension's MPhysSystem (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A plain physics system: a RigidBody for each entity with SpawnPosition,
 *  ShapeInfo and Mass, made through the registered ShapeFactory and placed
 *  at the spawn location.  Each update steps every body (driver, then
 *  position += velocity x step, then the physics listeners) and records a
 *  frame in the entity's BodyPosition.  No collisions, no gravity.
 */
public class MPhysSystem<S> extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(MPhysSystem.class);

    private EntityData ed;
    private ShapeFactory<S> shapeFactory;
    private final PhysicsSpace<EntityId, S> space = new PhysicsSpace<>();
    private final BinEntityManager<S> binEntityManager = new BinEntityManager<>();
    private final BodyFactory<S> bodyFactory = new BodyFactory<>();
    private final Map<EntityId, BodyPosition> positions = new LinkedHashMap<>();
    private BodyContainer bodies;

    public MPhysSystem() {
    }

    /**
     *  The EntityData taken in initialize().
     */
    public EntityData getEntityData() {
        return ed;
    }

    public PhysicsSpace<EntityId, S> getPhysicsSpace() {
        return space;
    }

    public BinEntityManager<S> getBinEntityManager() {
        return binEntityManager;
    }

    public BodyFactory<S> getBodyFactory() {
        return bodyFactory;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
        this.shapeFactory = getSystem(ShapeFactory.class, true);
    }

    /**
     *  Bodies are made from the first update() on, once every system has
     *  started (body initializers may need their system's start()).
     */
    @Override
    public void update( SimTime time ) {
        if( bodies == null ) {
            bodies = new BodyContainer(ed);
            bodies.start();
        }
        bodies.update();

        long frameTime = time.getTime();
        double step = time.getTpf();
        space.update(frameTime, step);

        for( Map.Entry<EntityId, BodyPosition> e : positions.entrySet() ) {
            RigidBody<EntityId, S> body = space.getBinIndex().getRigidBody(e.getKey());
            e.getValue().addFrame(frameTime, null, body.getPosition(), body.getOrientation(), true);
        }
    }

    /**
     *  Unloads every body.
     */
    @Override
    public void stop() {
        if( bodies != null ) {
            bodies.stop();
        }
        bodies = null;
    }

    /**
     *  An entity whose shape name gives no shape gets no body.
     */
    protected void addBody( Entity e ) {
        SpawnPosition spawn = e.get(SpawnPosition.class);
        ShapeInfo info = e.get(ShapeInfo.class);
        String name = info.getShapeName(ed);
        S shape = shapeFactory.createShape(name, info.getScale(), e.get(Mass.class));
        if( shape == null ) {
            log.warn("No shape for:" + name + ", no body created for:" + e.getId());
            return;
        }

        RigidBody<EntityId, S> body = new RigidBody<>(e.getId(), shape);
        body.setPosition(spawn.getLocation());
        space.getBinIndex().add(body);

        BodyPosition pos = ed.getComponent(e.getId(), BodyPosition.class);
        if( pos == null ) {
            pos = new BodyPosition(3);
            ed.setComponent(e.getId(), pos);
        }
        positions.put(e.getId(), pos);

        bodyFactory.initializeDynamic(body);
        binEntityManager.objectLoaded(e.getId(), body);
    }

    protected void removeBody( EntityId id ) {
        positions.remove(id);
        RigidBody<EntityId, S> body = space.getBinIndex().getRigidBody(id);
        if( body == null ) {
            return;
        }
        binEntityManager.objectUnloaded(id, body);
        space.getBinIndex().remove(id);
    }

    private class BodyContainer extends EntityContainer<EntityId> {

        public BodyContainer( EntityData ed ) {
            super(ed, SpawnPosition.class, ShapeInfo.class, Mass.class);
        }

        @Override
        protected EntityId addObject( Entity e ) {
            addBody(e);
            return e.getId();
        }

        @Override
        protected void updateObject( EntityId id, Entity e ) {
            // The body keeps its shape and goes on from where it is.
        }

        @Override
        protected void removeObject( EntityId id, Entity e ) {
            removeBody(id);
        }
    }
}
