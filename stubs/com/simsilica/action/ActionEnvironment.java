// Stand-in for the scripted-action ActionEnvironment (written from this project's callers; not the maker's library).
package com.simsilica.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Variable scope of scripted actions.  Each thread has a stack of current
 *  environments; push/pop accept null.
 *
 *  @param <A> the action type
 *  @param <K> the shell key type
 */
public class ActionEnvironment<A, K> {

    private static final ThreadLocal<List<ActionEnvironment<?, ?>>> current = ThreadLocal.withInitial(ArrayList::new);

    private final Map<String, Object> variables = new HashMap<>();

    public ActionEnvironment() {
    }

    /**
     *  The live variables map.
     */
    public Map<String, Object> getVariables() {
        return variables;
    }

    public static void pushCurrentEnvironment( ActionEnvironment<?, ?> env ) {
        current.get().add(env);
    }

    /**
     *  Removes the top of this thread's stack, which is env.
     */
    public static void popCurrentEnvironment( ActionEnvironment<?, ?> env ) {
        List<ActionEnvironment<?, ?>> stack = current.get();
        stack.remove(stack.size() - 1);
    }

    /**
     *  The top of this thread's stack, or null.
     */
    public static ActionEnvironment<?, ?> getCurrentEnvironment() {
        List<ActionEnvironment<?, ?>> stack = current.get();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
