package zenratia.sim.ai;

import com.google.common.base.MoreObjects;
import com.simsilica.crig.RigShape;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;
import com.simsilica.mphys.RigidBody;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import zenratia.es.AgentType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The physics-thread controller of one active agent's body. Each step it
 *  updates the agent's perception, runs its Brain, moves the body as the
 *  current steering asks and animates a rig body.
 */
public class AgentDriver implements ControlDriver<EntityId, MBlockShape> {

    static Logger log = LoggerFactory.getLogger(AgentDriver.class);

    /**
     * RigAnimator speed thresholds in meters per second. Animals have no jog,
     * so above the jog threshold they run.
     */
    private static final double JOG_THRESHOLD = 1.5;
    private static final double RUN_THRESHOLD = 3.0;

    private final MPhysSystem<MBlockShape> physics;
    private final EntityData ed;
    private final AgentChatProvider chatProvider;
    private final EntityId entityId;

    /**
     * Written by changeAgentType on the game thread; volatile so readers on other threads see the
     * latest value.
     */
    private volatile AgentType agentType;
    /**
     * Set on the game thread by changeAgentType, handed to the brain on the
     * physics thread.
     */
    private final AtomicReference<AgentType> pendingType = new AtomicReference<>();

    /**
     * Set and cleared on the physics thread; volatile so isEnabled and getLocation see the latest
     * value from other threads.
     */
    private volatile RigidBody<EntityId, MBlockShape> body;
    private PerceptionSet personalSpace;
    private PerceptionSet sight;
    private volatile String defaultAction = "Idle";
    private volatile boolean flying;
    private Steering steering = SteeringPrimitives.constant(0, 0, 0);

    private RigShape animatedRig;
    private RigAnimator animator;

    private final Brain brain;

    public AgentDriver( MPhysSystem<MBlockShape> physics, AgentChatProvider chatProvider, EntityId entityId ) {
        this.physics = physics;
        this.ed = physics.getEntityData();
        this.chatProvider = chatProvider;
        this.entityId = entityId;
        // The Brain's constructor sets the perception sets.
        this.brain = new Brain(ed, this);
    }

    public EntityId getEntityId() {
        return entityId;
    }

    /**
     * True while the driver is attached to a body.
     */
    public boolean isEnabled() {
        return body != null;
    }

    public Brain getBrain() {
        return brain;
    }

    public AgentChatProvider getChatProvider() {
        return chatProvider;
    }

    public RigidBody<EntityId, MBlockShape> getAgentBody() {
        return body;
    }

    /**
     * A copy of the body's position, or null while there is no body.
     */
    public Vec3d getLocation() {
        RigidBody<EntityId, MBlockShape> b = body;
        // A copy, so callers cannot move the body through the returned vector.
        return b == null ? null : new Vec3d(b.getPosition());
    }

    /**
     * The type last given to changeAgentType.
     */
    public AgentType getAgentType() {
        return agentType;
    }

    /**
     * Called on the game thread; the brain gets the type's name and level
     * at the next physics step. An unchanged type is ignored.
     */
    public void changeAgentType( AgentType type ) {
        // An equal type does not reach the brain a second time.
        if( Objects.equals(type, agentType) ) {
            return;
        }
        this.agentType = type;
        // Only the latest type set before a step reaches the brain; earlier pending ones are
        // overwritten.
        pendingType.set(type);
    }

    public void setDefaultAction( String defaultAction ) {
        this.defaultAction = defaultAction;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    /**
     * True while the steering asks for vertical motion: bodies here have no
     * gravity, so an agent that moves up or down is off the ground.
     */
    public boolean isFlying() {
        return flying;
    }

    public void setSteering( Steering steering ) {
        this.steering = steering;
    }

    /**
     * The personal space ("near") perception.
     */
    public void setNearPerception( Vec3d localOffset, double radius ) {
        this.personalSpace = new PerceptionSet(localOffset, radius);
    }

    /**
     * The sight ("far") perception.
     */
    public void setFarPerception( Vec3d localOffset, double radius ) {
        this.sight = new PerceptionSet(localOffset, radius);
    }

    public PerceptionSet getPersonalSpaceSet() {
        return personalSpace;
    }

    public PerceptionSet getSightPerceptionSet() {
        return sight;
    }

    @Override
    public void initialize( RigidBody<EntityId, MBlockShape> body ) {
        this.body = body;
    }

    @Override
    public void update( long frameTime, double step ) {
        // getAndSet(null) hands each pending type to the brain exactly once.
        AgentType type = pendingType.getAndSet(null);
        if( type != null ) {
            brain.setAgentType(type.getTypeName(ed), type.getLevel());
        }

        // Reads the volatile field once, so the whole step works on the same body.
        RigidBody<EntityId, MBlockShape> body = this.body;
        // Perception checks every body in the bin index, and each set is given this agent's entity
        // id.
        List<RigidBody<EntityId, MBlockShape>> bodies = physics.getPhysicsSpace().getBinIndex().getRigidBodies();
        Vec3d position = body.getPosition();
        Quatd orientation = body.getOrientation();
        personalSpace.update(position, orientation, bodies, entityId);
        sight.update(position, orientation, bodies, entityId);

        // Perception runs first so the brain sees this step's surroundings. Steering is read
        // after, so the brain's changes take effect this same step.
        brain.update(frameTime, step);

        Vec3d velocity = steering.getVelocity();
        // Any vertical velocity, however small, counts as flying; only an exact zero y means
        // grounded.
        flying = velocity.y != 0;
        Vec3d facing = steering.getFacing();
        // Without a facing, the agent faces where it moves. With no horizontal velocity,
        // applyMovement then keeps the orientation.
        if( facing == null ) {
            facing = velocity;
        }
        AgentMovementInput input = new AgentMovementInput(velocity, facing);
        applyMovement(body, input);

        if( body.shape instanceof RigShape ) {
            RigShape rig = (RigShape)body.shape;
            // Identity check: a different rig shape on the body, such as after a rebuild, gets a
            // fresh animator.
            if( rig != animatedRig ) {
                animatedRig = rig;
                animator = new RigAnimator(rig, JOG_THRESHOLD, RUN_THRESHOLD, flying);
            }
            animator.setFlying(flying);
            animator.setDefaultAction(defaultAction);
            // Passes the velocity just set by applyMovement; grounded is the opposite of flying.
            animator.update(input, body.getLinearVelocity(), !flying, step);
        }
    }

    /**
     * Sets the body's velocity and turns it about the vertical axis to face
     * the input's direction, when that has a horizontal part.
     */
    protected void applyMovement( RigidBody<EntityId, MBlockShape> body, AgentMovementInput input ) {
        // Velocity is replaced outright each step, with no acceleration.
        body.setLinearVelocity(input.getVelocity());
        Vec3d facing = input.getFacing();
        // Yaw comes from atan2(x, z): facing +z gives 0 and +x gives pi/2. The vertical part is
        // ignored, so a straight up or down facing keeps the orientation.
        if( facing != null && (facing.x != 0 || facing.z != 0) ) {
            body.setOrientation(new Quatd().fromAngles(0, Math.atan2(facing.x, facing.z), 0));
        }
    }

    @Override
    public void terminate( RigidBody<EntityId, MBlockShape> body ) {
        this.body = null;
        // Cleared so a later body gets a fresh animator even for the same rig shape.
        this.animatedRig = null;
        this.animator = null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("entityId", entityId)
                .add("agentType", agentType)
                .toString();
    }
}
