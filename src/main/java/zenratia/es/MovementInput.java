package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  The movement a player asks for: a move vector (the velocity wanted,
 *  in world space) and a facing.  Sent by the client, applied by PlayerDriver.
 */
public class MovementInput implements EntityComponent {

    private Vec3d move;
    private Quatd facing;

    /**
     * For the serializer: no movement, identity facing.
     */
    public MovementInput() {
        // Non-null defaults, so an instance built this way returns no nulls from its getters.
        this(new Vec3d(), new Quatd());
    }

    public MovementInput( Vec3d move, Quatd facing ) {
        // Stored as given. The vector and quaternion are not copied.
        this.move = move;
        this.facing = facing;
    }

    public Vec3d getMove() {
        return move;
    }

    public Quatd getFacing() {
        return facing;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("move", move)
                .add("facing", facing)
                .toString();
    }
}
