package zenratia.sim.ai;

import java.util.ArrayList;
import java.util.List;

/**
 *  Asks its delegates in the order they were added; the first one that
 *  matches the signal (type, and class when given) and gives a reaction wins.
 */
public class CompositeSignalHandler {

    /**
     * Order of addition is the order of asking. An earlier delegate that matches and answers hides
     * later ones for that signal.
     */
    private final List<Delegate> delegates = new ArrayList<>();

    /**
     * A null signalClass or type matches any.
     */
    public void addDelegate( Class<? extends Signal> signalClass, String type, SignalHandler handler ) {
        delegates.add(new Delegate(signalClass, type, handler));
    }

    public void addDelegate( String type, SignalHandler handler ) {
        addDelegate(null, type, handler);
    }

    /**
     * Returns null when no delegate gives a reaction.
     */
    @SuppressWarnings("unchecked")
    public Reaction generateReaction( Brain brain, Signal signal ) {
        // A matching delegate that returns null does not end the search; the next match is asked.
        for( Delegate d : delegates ) {
            if( !d.matches(signal) ) {
                continue;
            }
            Reaction reaction = d.handler.generateReaction(brain, signal);
            if( reaction != null ) {
                return reaction;
            }
        }
        return null;
    }

    private static class Delegate {
        private final Class<? extends Signal> signalClass;
        private final String type;
        private final SignalHandler handler;

        public Delegate( Class<? extends Signal> signalClass, String type, SignalHandler handler ) {
            this.signalClass = signalClass;
            this.type = type;
            this.handler = handler;
        }

        public boolean matches( Signal signal ) {
            if( signalClass != null && !signalClass.isInstance(signal) ) {
                return false;
            }
            // A signal with a null type matches only delegates whose type is null.
            return type == null || type.equals(signal.getType());
        }
    }
}
