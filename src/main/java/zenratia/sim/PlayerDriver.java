package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;
import com.simsilica.mworld.World;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import zenratia.es.MovementInput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Steers a player's body each physics step as the last applied MovementInput
 *  asks: the body's velocity is the input's move vector and its orientation
 *  the input's facing.  Keeps the attachments it is told of by name.
 */
public class PlayerDriver implements CharacterDriver {

    static Logger log = LoggerFactory.getLogger(PlayerDriver.class);

    private final World world;
    private final EntityData ed;
    private final EntityId id;
    private final MPhysSystem<MBlockShape> physics;

    private RigidBody<EntityId, MBlockShape> body;

    // Set on the game thread, read on the physics step.
    private volatile MovementInput input;

    // Keyed by attachment-point name; a null name is a valid key.
    private final Map<String, BodyAttachment> attachments = new HashMap<>();

    /**
     * Starts from the entity's current MovementInput, if it has one, because the container
     * applies input only when it changes.
     */
    public PlayerDriver( World world, EntityData ed, EntityId id, MPhysSystem<MBlockShape> physics ) {
        this.world = world;
        this.ed = ed;
        this.id = id;
        this.physics = physics;
        this.input = ed.getComponent(id, MovementInput.class);
    }

    public void applyMovementInput( MovementInput input ) {
        this.input = input;
    }

    /**
     * Keeps the attachment under its name, or forgets the name once the attachment's part is
     * released.
     */
    @Override
    public void updateAttachment( String attachmentName, BodyAttachment attachment ) {
        // The guard skips building the message when trace logging is off.
        if( log.isTraceEnabled() ) {
            log.trace("updateAttachment(" + attachmentName + ", " + attachment + ") id:" + id);
        }
        if( attachment.getPart() == null ) {
            attachments.remove(attachmentName);
        } else {
            attachments.put(attachmentName, attachment);
        }
    }

    public Map<String, BodyAttachment> getAttachments() {
        // A read-only live view: later updates show through, but callers cannot change the map.
        return Collections.unmodifiableMap(attachments);
    }

    @Override
    public void initialize( RigidBody<EntityId, MBlockShape> body ) {
        this.body = body;
    }

    @Override
    public void update( long frameTime, double step ) {
        // Reads the volatile field once so the check and the use see the same input.
        MovementInput in = input;
        // Nothing to steer before initialize, after terminate, or before any input arrives.
        if( body == null || in == null ) {
            return;
        }
        // Set every step, so the last input keeps moving the body until a new one replaces it. The
        // new objects keep the body from sharing the input's vectors.
        body.setLinearVelocity(new Vec3d(in.getMove()));
        body.setOrientation(new Quatd(in.getFacing()));
    }

    @Override
    public void terminate( RigidBody<EntityId, MBlockShape> body ) {
        // update() returns early until a body is attached again.
        this.body = null;
    }
}
