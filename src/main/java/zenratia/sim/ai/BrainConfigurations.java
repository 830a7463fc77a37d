package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Sets up the brain of each agent species through Brain's public API.
 *  Every species stands still facing a converser from "Talk" until
 *  "TalkStop".
 */
public class BrainConfigurations {

    static Logger log = LoggerFactory.getLogger(BrainConfigurations.class);

    /**
     * Seconds (and meters) a fleeing agent runs from an intruder.
     */
    private static final double FLEE_TIME = 10;

    /**
     * Seconds a dog stands still after being petted.
     */
    private static final double PET_TIME = 3;

    /**
     * A reaction that swallows a signal without changing behavior.
     */
    private static final Reaction IGNORE = new Reaction("ignore", null);

    public static void configureNpc( Brain brain ) {
        configureTalk(brain);
    }

    /**
     * Gaefen take the NPC setup, so changes to configureNpc reach them too.
     */
    public static void configureGaefen( Brain brain ) {
        configureNpc(brain);
    }

    public static void configureBird( Brain brain ) {
        configureTalk(brain);
        configureFlee(brain);
    }

    public static void configureButterfly( Brain brain ) {
        configureTalk(brain);
        configureFlee(brain);
    }

    public static void configureDog( Brain brain ) {
        configureTalk(brain);
        brain.onSignal("Pet", (b, signal) -> {
            // The signal's value must be the petter's EntityId. Each pet starts a fresh
            // StandStill, so the 3 seconds begin again.
            return new Reaction("Petted", new StandStill((EntityId)signal.getValue(), PET_TIME));
        });
    }

    /**
     * "Talk" makes the agent stand still facing the converser until that
     * converser's "TalkStop".
     */
    protected static void configureTalk( Brain brain ) {
        brain.onSignal("Talk", (b, signal) -> {
            // The signal's value must be the converser's EntityId; only that entity's TalkStop
            // ends the talk.
            return new Reaction("Talking", new Talk((EntityId)signal.getValue()));
        });
    }

    /**
     * A body of another type entering the personal space makes the agent flee
     * from it.
     */
    @SuppressWarnings("unchecked")
    protected static void configureFlee( Brain brain ) {
        brain.onSignal("EnteredSpace", (b, signal) -> {
            // The signal's value must be the entering RigidBody.
            RigidBody<EntityId, MBlockShape> body = (RigidBody<EntityId, MBlockShape>)signal.getValue();
            // Null means no reaction, so agents of the same type never scare each other.
            if( b.isSameType(body.id) ) {
                return null;
            }
            // The intruder's body position is current, its BodyPosition may not
            // have a frame yet.
            Mob mob = body::getPosition;
            log.info(b.getEntityId() + " fleeing from:" + body.id);
            // The agent flees with the "Run" action for FLEE_TIME, which is 10 seconds.
            return new Reaction("Flee", new PrimitiveFleeBehavior(mob, "Run", FLEE_TIME));
        });
    }

    /**
     *  Stands still facing an entity for a number of seconds.
     */
    private static class StandStill extends AbstractBehavior {
        private final EntityId facing;
        private final double seconds;
        private double timeLeft;

        public StandStill( EntityId facing, double seconds ) {
            this.facing = facing;
            this.seconds = seconds;
        }

        @Override
        protected void onStart( Brain brain ) {
            // Reset here, not in the constructor, so each start gets the full time.
            this.timeLeft = seconds;
            AgentDriver agent = brain.getAgent();
            agent.setDefaultAction("Idle");
            agent.setSteering(SteeringPrimitives.face(agent, brain.getMob(facing)));
        }

        @Override
        public boolean update( long frameTime, double step ) {
            // Counts down by step: with 3 seconds and 0.25 s steps, the 12th update returns false.
            timeLeft -= step;
            return timeLeft > 0;
        }
    }

    /**
     *  Stands still facing the converser, ignoring other signals, until the
     *  converser's "TalkStop".
     */
    private static class Talk extends StandStill {
        private final EntityId converser;
        private boolean done;

        public Talk( EntityId converser ) {
            // Infinite time keeps StandStill from ending, since infinity minus step stays
            // infinity; only done ends a talk.
            super(converser, Double.POSITIVE_INFINITY);
            this.converser = converser;
        }

        @Override
        public boolean update( long frameTime, double step ) {
            return !done && super.update(frameTime, step);
        }

        @Override
        public Reaction generateReaction( Brain brain, Signal<?> signal ) {
            // Only the converser's own TalkStop ends the talk; another entity's TalkStop is
            // swallowed.
            if( "TalkStop".equals(signal.getType()) && Objects.equals(converser, signal.getValue()) ) {
                done = true;
            }
            // Never null, so while talking no signal reaches the brain's other reactions, such as
            // Flee or Pet.
            return IGNORE;
        }
    }
}
