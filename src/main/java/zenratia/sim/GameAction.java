package zenratia.sim;

import com.simsilica.es.EntityId;

/**
 *  A named action of an object type, run on a target entity.
 */
@FunctionalInterface
public interface GameAction {

    /**
     * args come as given to runAction, and the result goes back to its caller.
     */
    public Object run( EntityId target, Object... args );
}
