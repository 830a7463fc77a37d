/*
 * Checks agents in two ways. One test runs a GameServer and watches a Bird agent's DebugText,
 * pose, location and chat as its behaviour changes. The others build a Brain on an AgentDriver
 * over a local DefaultEntityData, calling brain.update directly as one frame per call. Those tests
 * cover the signal handler order, short-term memory expiry, default behaviour restarts and
 * RigAnimator's choice of pose.
 */
package zenratia.sim.ai;

import com.simsilica.crig.RigShape;
import com.simsilica.es.DefaultEntityData;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.net.server.ChatHostedService;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameConstants;
import zenratia.GameServer;
import zenratia.es.AgentType;
import zenratia.es.DebugText;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.StatusText;
import zenratia.shape.RigShapeFactory;
import zenratia.sim.GameActionSystem;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.TestSupport.await;

class AgentTest {

    /**
     * The entity store behind newBrain's physics stub, so the DebugText those brains write is read
     * from here. JUnit makes a fresh test instance, and so a fresh store, for each test method.
     */
    private final EntityData data = new DefaultEntityData();

    @Test
    void agentIsDrivenByItsBrain( @TempDir Path dir ) {
        GameServer server = new GameServer(dir.toFile());
        server.start();
        try {
            EntityData ed = server.getEntityData();
            AgentSystem agents = server.getSystems().get(AgentSystem.class);
            GameActionSystem actions = server.getSystems().get(GameActionSystem.class);
            List<String> chat = new CopyOnWriteArrayList<>();
            server.getChat().addMessageListener((from, text) -> chat.add(from + ":" + text));

            EntityId bird = ed.createEntity();
            ed.setComponents(bird, ObjectTypeInfo.create("Bird", ed), AgentType.create("Bird", 0, ed),
                             new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(5, 10, 5)),
                             ShapeInfo.create("bird.rig", 1, ed), new Mass(1));
            await("default behaviour", () -> "default:Idle:H:0.00 L:0.00".equals(debugText(ed, bird)));
            AgentDriver driver = agents.getAgentDriver(bird);
            RigShape rig = (RigShape)driver.getAgentBody().shape;
            await("idle pose", () -> "Idle".equals(rig.getPoseAction()));

            // A plain ball comes within the bird's personal space (3 m around 1 m ahead)
            EntityId ball = ed.createEntity();
            ed.setComponents(ball, new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(5, 10, 20)),
                             ShapeInfo.create("sphere", 1, ed), new Mass(1));
            await("ball body", () -> agents.getBody(ball) != null);
            // Moved on the game loop to 3 m in front of the bird at 5, 10, 5.
            actions.spool(() -> agents.getBody(ball).setPosition(new Vec3d(5, 10, 8)));
            await("flee", () -> debugText(ed, bird).startsWith("Flee:Run") && "Run".equals(rig.getPoseAction()));
            // z below 3 means it moved away from the ball; y above 11 means it rose more than 1 m.
            await("away and up", () -> driver.getLocation().z < 3 && driver.getLocation().y > 11);

            EntityId player = ed.createEntity();
            Brain brain = driver.getBrain();
            actions.spool(() -> brain.signal("Talking", player));
            await("talking", () -> debugText(ed, bird).startsWith("Talking:Idle"));
            // Talking brings the bird to a full stop; the location kept here must not change after
            // the talk ends.
            await("stopped", () -> driver.getAgentBody().getLinearVelocity().length() == 0);
            Vec3d stopped = driver.getLocation();

            // The Done Talking argument is the reply: it shows quoted in StatusText and reaches
            // chat once, under the bird's id.
            actions.spool(() -> brain.signal("Done Talking", player, "Bye"));
            await("default again", () -> debugText(ed, bird).startsWith("default:Idle"));
            assertEquals("\"Bye\"", ed.getComponent(bird, StatusText.class).getText());
            assertEquals(List.of(bird + ":Bye"), chat);
            assertEquals(stopped, driver.getLocation());

            assertEquals("active agents:1", agents.getDiagnostics());
            assertTrue(agents.getDiagnostics(bird).contains("entityId:" + bird));
            EntityId unknown = ed.createEntity();
            assertEquals(List.of("No agent for:" + unknown), agents.getDiagnostics(unknown));
        } finally {
            server.stop();
        }
    }

    @Test
    void brainReactsInOrder() {
        Brain brain = newBrain();
        // Of the three Poke handlers, the null one is passed over and first answers, so later is
        // never reached. A Special Poke gets special, while a plain Poke gets first.
        Reaction special = reaction("special"), first = reaction("first"), later = reaction("later");
        brain.onSignal(new Special("Poke"), (b, s) -> special);
        brain.onSignal("Poke", (b, s) -> null);
        brain.onSignal("Poke", (b, s) -> first);
        brain.onSignal("Poke", (b, s) -> later);
        assertSame(first, brain.generateReaction(new Signal<>("Poke", null)));
        assertSame(special, brain.generateReaction(new Special("Poke")));
        assertNull(brain.generateReaction(new Signal<>("Other", null)));

        // Queued signals in arrival order: the first one that changes behaviour wins this frame
        brain.signal(new Signal<>("Other", null));
        brain.signal(new Special("Poke"));
        brain.signal(new Signal<>("Poke", null));
        // Other changes nothing, the Special signal wins the first update, and the plain Poke,
        // still queued, wins the second.
        brain.update(0, 0.1);
        assertSame(special.getBehavior(), brain.getCurrentBehavior());
        brain.update(0, 0.1);
        assertSame(first.getBehavior(), brain.getCurrentBehavior());
        assertEquals("first:first:H:0.00 L:0.00", debugText(data, brain.getEntityId()));

        // A running behaviour answers before the handlers
        Reaction own = reaction("own");
        brain.setCurrentBehavior(new AbstractBehavior() {
            protected void onStart( Brain b ) {
            }
            public boolean update( long frameTime, double step ) {
                return true;
            }
            public Reaction generateReaction( Brain b, Signal<?> signal ) {
                return own;
            }
        });
        assertSame(own, brain.generateReaction(new Signal<>("Poke", null)));
    }

    @Test
    void shortTermMemoryExpiresUnlessRefreshed() {
        Brain brain = newBrain();
        Object a = "a";
        assertTrue(brain.addShortTermMemory("seen", a, 1.0));
        // Refresh works only on a memory already held for that same object.
        assertFalse(brain.refreshShortTermMemory("seen", "b", 1.0));
        // Counting time by update steps: at 0.6 the memory is still held, so add returns false,
        // and it is still held at 1.2, so that repeat add extended it. The refresh at 1.2 sets 0.5
        // s more, to 1.7: held at 1.65, forgotten at 1.75.
        brain.update(0, 0.6);
        assertFalse(brain.addShortTermMemory("seen", a, 1.0));
        brain.update(0, 0.6);
        assertTrue(brain.hasShortTermMemory("seen", a));
        assertTrue(brain.refreshShortTermMemory("seen", a, 0.5));
        brain.update(0, 0.45);
        assertTrue(brain.hasShortTermMemory("seen", a));
        // Forgotten at its expiry time, not only when memory is swept
        brain.update(0, 0.1);
        assertFalse(brain.hasShortTermMemory("seen", a));
        assertFalse(brain.refreshShortTermMemory("seen", a, 1.0));
        assertTrue(brain.addShortTermMemory("seen", a, 1.0));
    }

    @Test
    void defaultBehaviourRestartsWhenABehaviourFinishes() {
        Brain brain = newBrain();
        AgentDriver agent = brain.getAgent();
        // The first update starts the default behaviour, which sets Idle as the default action.
        brain.update(0, 0.1);
        assertEquals("Idle", agent.getDefaultAction());

        // Replacing the running default starts the new one at once
        Behavior sit = Behaviors.constant("Sit", SteeringPrimitives.constant(0, 0, 0));
        brain.setDefaultBehavior(sit);
        assertSame(sit, brain.getCurrentBehavior());
        assertEquals("Sit", agent.getDefaultAction());

        // onStart runs inside setCurrentBehavior, so Walk shows before any update. update
        // returning false ends the behaviour, and the next frame restarts Sit, which restores its
        // action.
        brain.setCurrentBehavior(new AbstractBehavior() {
            protected void onStart( Brain b ) {
                b.getAgent().setDefaultAction("Walk");
            }
            public boolean update( long frameTime, double step ) {
                return false;
            }
        });
        assertEquals("Walk", agent.getDefaultAction());
        brain.update(0, 0.1);
        assertSame(sit, brain.getCurrentBehavior());
        assertEquals("Sit", agent.getDefaultAction());
        assertEquals("default:Sit:H:0.00 L:0.00", debugText(data, brain.getEntityId()));
    }

    @Test
    void rigAnimatorPicksActionBySpeed() {
        // With the constructor's 1.5 and 3.0 and jogMultiplier 0, 1.5 still walks while 1.6
        // already runs. With jogMultiplier 1, 3.0 jogs and 3.1 runs. Off the ground, even speed 0
        // gives Run.
        assertEquals("Idle", animate(0, true, 0));
        assertEquals("Walk", animate(1.5, true, 0));
        assertEquals("Run", animate(1.6, true, 0));
        assertEquals("Jog", animate(3.0, true, 1));
        assertEquals("Run", animate(3.1, true, 1));
        assertEquals("Run", animate(0, false, 0));
    }

    private static String animate( double speed, boolean onGround, double jogMultiplier ) {
        // A new rig for each case, so the pose comes from a single 0.1 s update with the velocity
        // along x.
        RigShape rig = (RigShape)new RigShapeFactory().createShape("a.rig", 1, null);
        RigAnimator animator = new RigAnimator(rig, 1.5, 3.0, false);
        animator.jogMultiplier = jogMultiplier;
        animator.update(null, new Vec3d(speed, 0, 0), onGround, 0.1);
        return rig.getPoseAction();
    }

    private Brain newBrain() {
        // Only getEntityData is overridden, handing the brain the test's own store.
        MPhysSystem<MBlockShape> physics = new MPhysSystem<MBlockShape>() {
            public EntityData getEntityData() {
                return data;
            }
        };
        EntityId id = data.createEntity();
        return new AgentDriver(physics, new AgentChatProvider(id, new ChatHostedService()), id).getBrain();
    }

    private static Reaction reaction( String name ) {
        return new Reaction(name, Behaviors.constant(name, SteeringPrimitives.constant(0, 0, 0)));
    }

    private static String debugText( EntityData ed, EntityId id ) {
        DebugText text = ed.getComponent(id, DebugText.class);
        // An empty string stands for a missing DebugText, so await conditions need no null check.
        return text == null ? "" : text.getText();
    }

    /**
     * A Signal subclass with no payload, used to show that handlers registered with a Special
     * instance are chosen apart from the plain Poke handlers.
     */
    private static class Special extends Signal<Void> {
        Special( String type ) {
            super(type, null);
        }
    }
}
