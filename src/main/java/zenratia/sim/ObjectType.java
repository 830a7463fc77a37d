package zenratia.sim;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  An object type, named like an ObjectTypeInfo, with its named actions.
 *  Game content adds actions to a type with addAction().
 */
public class ObjectType {

    private final String name;
    private final Map<String, GameAction> actions = new ConcurrentHashMap<>();

    /**
     * name is null for the unnamed type GameActionSystem gives entities without ObjectTypeInfo.
     */
    public ObjectType( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     *  Adds the action under the name, replacing any action of that name.
     */
    public void addAction( String actionName, GameAction action ) {
        // A null name or action throws NullPointerException, because ConcurrentHashMap takes no
        // nulls.
        actions.put(actionName, action);
    }

    /**
     *  Returns the action of that name or null if this type has none.
     */
    public GameAction findAction( String actionName ) {
        // A null name throws NullPointerException here as well.
        return actions.get(actionName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("actions", actions.keySet())
                .toString();
    }
}
