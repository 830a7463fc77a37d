/*
 * Gives physics bodies control drivers for entities that carry MovementInput or VehicleInput. Two
 * entity containers build one driver per entity and push each changed input component into it. A
 * driver takes over a body that already exists; for bodies built later, the initializer registered
 * with the body factory attaches the known driver. When an entity leaves a container, its body
 * goes back to an UprightDriver, but only if that driver still controls it. initialize must run
 * before start, because the containers and the initializer use ed, world, physics and space.
 */
package zenratia.sim;

import com.google.common.base.Function;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.mphys.UprightDriver;
import com.simsilica.mworld.World;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.Map;

import zenratia.es.MovementInput;
import zenratia.es.VehicleInput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovementSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(MovementSystem.class);

    private EntityData ed;
    private World world;
    private MPhysSystem<MBlockShape> physics;

    private PlayerContainer players;
    private VehicleContainer vehicles;
    private MovementBodyInitializer initializer = new MovementBodyInitializer();

    private PhysicsSpace<EntityId, MBlockShape> space;

    public MovementSystem() {
    }

    /**
     * Looks the body up by entity id in the physics space's bin index; callers below treat a null
     * result as "no body yet".
     */
    public RigidBody<EntityId, MBlockShape> getBody(EntityId id) {
        return space.getBinIndex().getRigidBody(id);
    }

    @Override
    protected void initialize() {
        // EntityData and MPhysSystem are fetched without the required flag and checked explicitly,
        // so a missing one fails here with a message naming this system.
        this.ed = getSystem(EntityData.class);
        if( ed == null ) {
            throw new RuntimeException(getClass().getName() + " system requires an EntityData object.");
        }

        this.world = getSystem(World.class, true);

        this.physics = getSystem(MPhysSystem.class);
        if( physics == null ) {
            throw new RuntimeException(getClass().getName() + " system requires the MPhysSystem system.");
        }
        this.space = physics.getPhysicsSpace();

        // From now on, every dynamic body the factory creates passes through
        // MovementBodyInitializer, which covers entities whose body appears after their driver was
        // made.
        physics.getBodyFactory().addDynamicInitializer(initializer);
    }

    @Override
    protected void terminate() {
    }

    @Override
    public void start() {

        // The containers exist only between start and stop; stop drops them so a later start
        // builds fresh drivers.
        this.players = new PlayerContainer(ed);
        this.vehicles = new VehicleContainer(ed);

        players.start();
        vehicles.start();
    }

    @Override
    public void update( SimTime time ) {
        // Each update applies pending entity changes, which calls the containers' addObject,
        // updateObject and removeObject.
        players.update();
        vehicles.update();
    }

    @Override
    public void stop() {
        players.stop();
        players = null;

        vehicles.stop();
        vehicles = null;
    }

    /**
     * Copies every attachment AttachmentSystem holds for the id into the driver; here it runs
     * once, when the driver is created.
     */
    protected void updateAttachments( EntityId id, PlayerDriver driver ) {

        // Set the initial set of attachments for the entity.
        for( Map.Entry<String, BodyAttachment> e
                : getSystem(AttachmentSystem.class, true).getAttachments(id).entrySet() ) {
            driver.updateAttachment(e.getKey(), e.getValue());
        }
    }

    /**
     * Tracks entities with a MovementInput component and keeps one PlayerDriver for each.
     */
    private class PlayerContainer extends EntityContainer<PlayerDriver> {

        public PlayerContainer( EntityData ed ) {
            super(ed, MovementInput.class);
        }

        @Override
        public PlayerDriver[] getArray() {
            return super.getArray();
        }

        @Override
        protected PlayerDriver addObject( Entity e ) {
            log.info("addObject(" + e + ")");
            PlayerDriver result = new PlayerDriver(world, ed, e.getId(), physics);

            updateAttachments(e.getId(), result);

            // The body may not exist yet; in that case the initializer hands it this driver once
            // the factory builds it.
            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());

            // Take over an existing body if one exists.
            if( body != null ) {
                log.info("existing body:" + body.id);
                body.setControlDriver(result);
                // Waking the body makes a sleeping body start running the new driver.
                body.wakeUp();
            } else {
                log.info("" + "existing body:null");
            }

            return result;
        }

        @Override
        protected void updateObject( PlayerDriver driver, Entity e ) {

            if( log.isTraceEnabled() ) {
                log.trace("updateObject(" + e + ")");
            }

            MovementInput ms = e.get(MovementInput.class);

            // Runs whenever the entity's MovementInput changes, so the driver always holds the
            // latest input.
            driver.applyMovementInput(ms);
        }

        @Override
        protected void removeObject( PlayerDriver driver, Entity e ) {
            log.info("removeObject(" + e + ")");
            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            // The identity check leaves alone a body that another driver has since taken over, for
            // example the vehicle driver for the same id.
            if( body != null && body.getControlDriver() == driver ) {
                body.setControlDriver(new UprightDriver<>());
            }
        }
    }

    /**
     * Same pattern as PlayerContainer, but keyed on VehicleInput, and its drivers get no
     * attachments.
     */
    private class VehicleContainer extends EntityContainer<VehicleDriver> {

        public VehicleContainer( EntityData ed ) {
            super(ed, VehicleInput.class);
        }

        @Override
        public VehicleDriver[] getArray() {
            return super.getArray();
        }

        @Override
        protected VehicleDriver addObject( Entity e ) {
            log.info("Vehicles.addObject(" + e + ")");
            VehicleDriver result = new VehicleDriver(ed, e.getId());

            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());

            // Take over an existing body if one exists.
            if( body != null ) {
                log.info("Vehicles.existing body:" + body.id);
                body.setControlDriver(result);
                body.wakeUp();
            } else {
                log.info("" + "Vehicles.existing body:null");
            }

            return result;
        }

        @Override
        protected void updateObject( VehicleDriver driver, Entity e ) {

            if( log.isTraceEnabled() ) {
                log.trace("updateObject(" + e + ")");
            }

            VehicleInput ms = e.get(VehicleInput.class);

            driver.applyVehicleInput(ms);
        }

        @Override
        protected void removeObject( VehicleDriver driver, Entity e ) {
            log.info("Vehicles.removeObject(" + e + ")");
            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            if( body != null && body.getControlDriver() == driver ) {
                body.setControlDriver(new UprightDriver<>());
            }
        }
    }

    /**
     * Called by the body factory for each new dynamic body, and attaches whichever driver is
     * already known for the body's id.
     */
    private class MovementBodyInitializer implements Function<RigidBody<EntityId, MBlockShape>, Void> {

        @Override
        public Void apply( RigidBody<EntityId, MBlockShape> body ) {

            PlayerDriver driver = players.getObject(body.id);

            if( log.isTraceEnabled() ) {
                log.trace("MovementBodyInitializer.apply(" + body.id + ")  driver:" + driver);
            }

            if( driver != null ) {
                body.setControlDriver(driver);
            }

            VehicleDriver driver2 = vehicles.getObject(body.id);
            if( log.isTraceEnabled() ) {
                log.trace("MovementBodyInitializer.apply(" + body.id + ")  driver2:" + driver2);
            }

            // The vehicle check runs second, so an entity with both inputs ends up with the
            // VehicleDriver.
            if( driver2 != null ) {
                body.setControlDriver(driver2);
            }

            return null;
        }
    }
}
