package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;
import com.simsilica.mphys.RigidBody;

import zenratia.es.VehicleInput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Drives a vehicle's body each physics step as the last applied VehicleInput
 *  asks: it turns the body about the up axis by the turn rate and moves it
 *  along its facing (+z) at the thrust speed.
 */
public class VehicleDriver implements ControlDriver<EntityId, MBlockShape> {

    static Logger log = LoggerFactory.getLogger(VehicleDriver.class);

    private final EntityData ed;
    private final EntityId id;

    private RigidBody<EntityId, MBlockShape> body;

    // Set on the game thread, read on the physics step.
    private volatile VehicleInput input;

    /**
     * Starts from the entity's current VehicleInput, if it has one, because the container
     * applies input only when it changes.
     */
    public VehicleDriver( EntityData ed, EntityId id ) {
        this.ed = ed;
        this.id = id;
        this.input = ed.getComponent(id, VehicleInput.class);
    }

    public void applyVehicleInput( VehicleInput input ) {
        this.input = input;
    }

    @Override
    public void initialize( RigidBody<EntityId, MBlockShape> body ) {
        this.body = body;
    }

    @Override
    public void update( long frameTime, double step ) {
        // Reads the volatile field once, so the whole step uses one input.
        VehicleInput in = input;
        if( body == null || in == null ) {
            return;
        }
        // Turn is a rate. The angle for this step is turn times step, so 1.5 rad/s over a 0.02 s
        // step turns 0.03 rad.
        Quatd turn = new Quatd().fromAngles(0, in.getTurn() * step, 0);
        // Multiplying on the left turns about the world up axis, whatever the body's tilt.
        Quatd facing = turn.mult(body.getOrientation());
        body.setOrientation(facing);
        Vec3d forward = facing.mult(new Vec3d(0, 0, 1));
        // Velocity is replaced, not added: zero thrust stops the vehicle at once, and negative
        // thrust backs it up.
        body.setLinearVelocity(forward.mult(in.getThrust()));
    }

    @Override
    public void terminate( RigidBody<EntityId, MBlockShape> body ) {
        this.body = null;
    }
}
