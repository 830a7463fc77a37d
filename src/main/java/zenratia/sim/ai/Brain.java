/*
 * Drives one agent's decisions each frame through signals, reactions and behaviors. update
 * advances a private clock, expires short-term memories, and lets signal generators queue signals.
 * Two generators are built in, one for the sight perception set and one for the personal-space
 * set. Queued signals are then turned into reactions: a non-default current behavior gets the
 * first chance, then the registered handlers. A reaction that carries a behavior replaces the
 * current one, and an idle brain is offered the IDLE signal. The current behavior then runs and
 * falls back to the default when it reports that it has finished.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.AbstractBody;
import com.simsilica.mphys.DynArray;
import com.simsilica.mphys.RigidBody;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import zenratia.es.AgentType;
import zenratia.es.DebugText;
import zenratia.es.LocationRelationship;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.StatusText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The base AI for an agent.
 */
public class Brain {

    static Logger log = LoggerFactory.getLogger(Brain.class);

    private EntityData ed;
    private AgentDriver agent;
    private ObjectTypeInfo objectType;
    private AgentType agentType;
    /**
     * Frame time of the latest update. say stamps status text with it, so before the first update
     * it is 0.
     */
    private long lastFrameTime;
    /**
     * Sum of every update step, starting at 0. Short-term memory deadlines are measured on this
     * clock, not on frame time.
     */
    private double brainTime;
    /**
     * Until it is replaced, the default is an "Idle" behavior with zero steering.
     */
    private Behavior defaultBehavior = Behaviors.constant("Idle", SteeringPrimitives.constant(0,0,0));    
    private Behavior currentBehavior;
    private String debugText;
    /**
     * Shown in the debug text. It is set from a reaction's debug name, or to "default" when the
     * brain falls back to the default behavior.
     */
    private String behaviorName;

    /**
     * Holds state such as hunger, lonely and home, plus one ShortTermMemory per memory name. A
     * null value counts as absent.
     */
    private Map<String, Object> properties = new HashMap<>();
    
    private final Behavior standStill;

    private SignalQueue signals = new SignalQueue();
    private CompositeSignalHandler signalHandlers = new CompositeSignalHandler();
    private DynArray<SignalGenerator> signalGenerators = new DynArray<>(SignalGenerator.class);
    /**
     * Every memory created by addShortTermMemory is also kept here, so expireShortTermMemory
     * reaches all of them each frame.
     */
    private DynArray<ShortTermMemory> memoryArray = new DynArray<>(ShortTermMemory.class);

    public Brain( EntityData ed, AgentDriver agent ) {
        this.ed = ed;
        this.agent = agent;
        this.objectType = ed.getComponent(agent.getEntityId(), ObjectTypeInfo.class);
        this.agentType = ed.getComponent(agent.getEntityId(), AgentType.class);
        
        agent.setNearPerception( new Vec3d(0,0.25,1), 3.000 );
        agent.setFarPerception( new Vec3d(0,0.25,2), 12.000 );
        
        // Create a generator that looks for perception changes
        // and turns them into signals.     
        signalGenerators.add(( brain, frameTime, step )->{
            // Look for sight perception events and turn them into signals
            PerceptionSet perception = agent.getSightPerceptionSet();
            // Only RigidBody entries become signals, and the body is carried as the signal's
            // payload.
            for( AbstractBody<EntityId, MBlockShape> body : perception.getEntered() ) {
                if( body instanceof RigidBody ) {
                    signals.add( new Signal<>("EnteredView", (RigidBody<EntityId, MBlockShape>)body) );
                }
            }           
            for( AbstractBody<EntityId, MBlockShape> body : perception.getExited() ) {
                if( body instanceof RigidBody ) {
                    signals.add( new Signal<>("ExitedView", (RigidBody<EntityId, MBlockShape>)body) );
                }
            }
            perception.clearPendingState();         
        });
        signalGenerators.add(( brain, frameTime, step )->{
            // Look for personal space perception events and turn them into signals
            PerceptionSet perception = agent.getPersonalSpaceSet();
            for( AbstractBody<EntityId, MBlockShape> body : perception.getEntered() ) {
                if( body instanceof RigidBody ) {
                    signals.add( new Signal<>("EnteredSpace", (RigidBody<EntityId, MBlockShape>)body) );
                }
            }           
            for( AbstractBody<EntityId, MBlockShape> body : perception.getExited() ) {
                if( body instanceof RigidBody ) {
                    signals.add( new Signal<>("ExitedSpace", (RigidBody<EntityId, MBlockShape>)body) );
                }
            }
            perception.clearPendingState();         
        });       
    
        // Sets zero steering and the "Idle" action once, on start. Its update always returns true,
        // so it runs until another behavior replaces it.
        this.standStill = new AbstractBehavior() {            
            protected void onStart( Brain brain ) {
                behaviorName = "Stand Still";
                agent.setSteering(SteeringPrimitives.constant(0,0,0));
                agent.setDefaultAction("Idle");
            }
            public boolean update( long frameTime, double step ) {
                return true;
            }
        };
    }
    
    public EntityId getEntityId() {
        return agent.getEntityId();
    }
 
    public AgentDriver getAgent() {
        return agent;
    } 

    public Vec3d getInitialPosition() {
        return getProperty("home", (Vec3d)null);
    }
 
    public void setProperty( String name, Object value ) {
        properties.put(name, value);
    }

    /**
     * Reading a missing or null property stores the default and returns it, so a first read also
     * creates the entry: getProperty("hunger", 0.0) on a new brain stores 0.0. The cast is
     * unchecked, so a stored value of another type fails only where the caller uses it.
     */
    public <T> T getProperty( String name, T defaultValue ) {
        Object value = properties.get(name);
        if( value == null ) {
            properties.put(name, defaultValue);
            return defaultValue;
        }
        return (T)value;
    }

    /**
     *  Adds an item to the short term memory system under the specified
     *  property.  If the item has been seen in the past (within the
     *  specified time frame) then it will be refreshed to keep it there
     *  for the specified time.
     *
     *  @return true if the value was actually added as a new memory or
     *          false if it was already in memory and just refreshed.
     */
    public boolean addShortTermMemory( String name, Object value, double duration ) {
        // The memory container for a name is created on the first add and registered for expiry.
        ShortTermMemory mem = getProperty(name, (ShortTermMemory)null);
        if( mem == null ) {
            mem = new ShortTermMemory(0.200);
            setProperty(name, mem);
            memoryArray.add(mem);            
        }
        
        // Deadlines are absolute brain times: with brainTime at 10.0 and a duration of 5.0, the
        // entry is kept until 15.0.
        return mem.add(value, brainTime + duration);
    }
    
    /**
     *  Updates the duration of an item in memory.  If it did not exist
     *  then it won't be updated.
     */
    public boolean refreshShortTermMemory( String name, Object value, double duration ) {
        ShortTermMemory mem = getProperty(name, (ShortTermMemory)null);
        if( mem == null ) {
            return false;
        }        
        // Unlike addShortTermMemory, this never creates a missing name or value.
        return mem.updateIfExists(value, brainTime + duration);
    }
        
    /**
     *  Checks whether a short-term memory exists for the specified
     *  value.
     */
    public boolean hasShortTermMemory( String name, Object value ) {
        ShortTermMemory mem = getProperty(name, (ShortTermMemory)null);
        if( mem == null ) {
            return false;
        }        
        return mem.contains(value);
    }
    
    /**
     * Compares only the AgentType type ids. An entity without an AgentType never counts as the
     * same type.
     */
    public boolean isSameType( EntityId id ) {
        AgentType otherType = ed.getComponent(id, AgentType.class);
        if( otherType == null ) {
            return false;
        }
        log.info("isSameType(" + id + "):" + otherType.toString(ed) + "  us:" + objectType.toString(ed));   
        return agentType.getTypeId() == otherType.getTypeId();
    }
    
    /**
     * A missing property starts at 0.0. For example, hunger at 0.3 adjusted by 0.2 stores and
     * returns 0.5.
     */
    public double adjustProperty( String name, double delta ) {
        double value = getProperty(name, 0.0);
        value += delta;
        setProperty(name, value);
        return value;
    }
    
    public void signal( Signal signal ) {
        signals.add(signal);
    }

    /**
     * Translates externally named signals into the brain's own signals. "Talking", "Done Talking"
     * and "Pet" require args[0] to be an EntityId. "Done Talking" first says args[1] when it is
     * present, and "Reset" reloads only the home location.
     */
    public void signal( String signal, Object... args ) {
        log.info("signal(" + signal + ", " + Arrays.asList(args) + ")");
        if( "Talking".equals(signal) ) {
            EntityId converser = (EntityId)args[0];
            log.info("Stand still and face:" + converser);
            signals.add(new Signal<>("Talk", converser));
             
        } else if( "Done Talking".equals(signal) ) {
            if( args.length > 1 ) {
                log.info("Saying:" + args[1]);
                say(String.valueOf(args[1]));
            }
            EntityId converser = (EntityId)args[0];
            signals.add(new Signal<>("TalkStop", converser));
        } else if( "Pet".equals(signal) ) {
            EntityId petter = (EntityId)args[0];
            signals.add(new Signal<>("Pet", petter));
        } else if( "Reset".equals(signal) ) {
            loadSettings();         
        } else {
            log.info("Unhandled signal:" + signal);
        }
    } 

    /**
     * level is only logged. Unknown type names fall back to the NPC configuration, and the home is
     * reloaded after configuring.
     */
    public void setAgentType( String type, int level ) {
        log.info("setAgentType(" + type + ", " + level + ")");
        
        if( "Gaefen".equals(type) ) {
            BrainConfigurations.configureGaefen(this);
        } else if( "Bird".equals(type) ) {
            BrainConfigurations.configureBird(this);
        } else if( "Butterfly".equals(type) ) {
            BrainConfigurations.configureButterfly(this);
        } else if( "Dog".equals(type) ) {
            BrainConfigurations.configureDog(this);
        } else {
            BrainConfigurations.configureNpc(this);
        }
        loadSettings();
    }
    
    protected void loadSettings() {
        // Just looking for the home.
        EntityId agentId = agent.getEntityId();
        // The home is the location of the LocationRelationship whose source is this agent. With
        // none found, home is stored as null, so later reads get their default.
        EntityId homeId = ed.findEntity(LocationRelationship.sourceFilter(agentId), LocationRelationship.class);
        if( homeId != null ) {
            setProperty("home", ed.getComponent(homeId, LocationRelationship.class).getLocation()); 
        } else {
            // Make sure there is no home set
            setProperty("home", null);
        }
        log.info("Setting home to:" + getProperty("home", (Vec3d)null));
    }
    
    protected void setDebugText( String debugText ) {
        // update calls this every frame, so the DebugText component is written only when the text
        // actually changes.
        if( Objects.equals(this.debugText, debugText) ) {
            return;
        }
        this.debugText = debugText;
        ed.setComponent(agent.getEntityId(), new DebugText(debugText));
    }
    
    /**
     * Sends the text through the agent's chat provider and also shows it in quotes as type 0
     * status text for a duration of 4.0, stamped with the last frame time.
     */
    public void say( String text ) {
        agent.getChatProvider().say(text);
        say(text, lastFrameTime, 4.0);
    }

    protected void say( String text, long startTime, double duration ) {
        setStatusText(0, "\"" + text + "\"", startTime, duration);
    }

    protected void setStatusText( int type, String text, long startTime, double duration ) {
        log.info(agent.getEntityId() + " - setStatusText(" + type + ", " + text + ", " + startTime + ", " + duration + ")");
        ed.setComponent(agent.getEntityId(), new StatusText(type, text, startTime, duration));
    } 

    public Mob getMob( EntityId entityId ) {        
        return BodyPositionMob.create(ed, entityId);
    }
               
    public void addSignalGenerator( SignalGenerator generator ) {
        signalGenerators.add(generator);
    }
    
    /**
     * Registers the handler under the example signal's class and type. Handlers are consulted only
     * after a non-default current behavior declines the signal.
     */
    public void onSignal( Signal<?> signalExample, SignalHandler handler ) {
        signalHandlers.addDelegate(signalExample.getClass(), signalExample.getType(), handler);
    }

    public void onSignal( String type, SignalHandler handler ) {
        signalHandlers.addDelegate(type, handler);
    }

    public <T> void onSignal( Class<Signal<T>> signalClass, String type, SignalHandler<T> handler ) {
        signalHandlers.addDelegate(signalClass, type, handler);
    }

    /**
     * If the old default is the behavior currently running, the brain switches to the new default
     * at once. Otherwise the new default takes effect at the next fallback.
     */
    public void setDefaultBehavior( Behavior defaultBehavior ) {
        if( this.defaultBehavior == defaultBehavior ) {
            // No change
            return;
        }
        boolean isRunning = ((this.defaultBehavior != null) && (this.defaultBehavior == currentBehavior));
 
        this.defaultBehavior = defaultBehavior;
                
        if( isRunning ) {
            // Clear the current behavior to force the back end to reset and
            // start the new default behavior
            setCurrentBehavior(null);
        }        
    }
    
    public Behavior getDefaultBehavior() {
        return defaultBehavior;
    }
    
    /**
     * Passing null falls back to the default behavior. The previous behavior is always stopped
     * before the next one starts, and setting the behavior that is already running does nothing.
     * Setting null while the default runs stops and restarts the default, because null never
     * equals the current behavior.
     */
    public void setCurrentBehavior( Behavior currentBehavior ) {
        if( (this.currentBehavior != null) && (this.currentBehavior == currentBehavior) ) {
            // No change
            return;
        }
        if( this.currentBehavior != null ) {
            this.currentBehavior.stop();
        }
        
        if( currentBehavior == null ) {
            // behaviorName is left unchanged for non-null behaviors, because setReaction assigns
            // it just before calling here.
            behaviorName = "default";
        }
        this.currentBehavior = (currentBehavior == null ? defaultBehavior : currentBehavior); 
        
        if( this.currentBehavior != null ) {
            this.currentBehavior.start(this);
        }
    }
    
    public Behavior getCurrentBehavior() {
        return currentBehavior;
    }

    protected boolean isIdle() {
        return (currentBehavior == null) || (currentBehavior == defaultBehavior);
    }
        
    /**
     * A non-default current behavior may claim the signal first. A null reaction from it hands the
     * signal on to the registered handlers.
     */
    protected Reaction generateReaction( Signal signal ) {
        if( currentBehavior != defaultBehavior && currentBehavior != null ) {
            // See if our current behavior can deal with the signal
            Reaction reaction = currentBehavior.generateReaction(this, signal);
            if( reaction != null ) {
                return reaction;
            }
        }
        
        // If not then go through our handlers
        return signalHandlers.generateReaction(this, signal);        
    }
 
    /**
     * Returns false when the reaction carries no behavior, so the signal counts as ignored.
     */
    protected boolean setReaction( Reaction reaction ) {
        Behavior newBehavior = reaction.getBehavior();
        if( newBehavior == null ) {
            // Will have to just ignore the signal.
            return false;
        }
        
        behaviorName = reaction.getDebugName();
        setCurrentBehavior(newBehavior);

        return true;
    }
    
    protected void generateSignals( long frameTime, double step ) {
        for( SignalGenerator gen : signalGenerators.getArray() ) {
            gen.generateSignals(this, frameTime, step);
        }
    }

    /**
     * At most one queued signal changes the behavior per call: the loop stops after the first
     * reaction that sets one, leaving later signals queued for the next update. Signals whose
     * reaction is null or has no behavior are consumed and dropped. For example, with ExitedView
     * then Talk queued and only Talk handled, ExitedView is dropped and Talk sets the behavior.
     */
    protected void processSignals() {
        while( !signals.isEmpty() ) {
            Signal signal = signals.poll();
            Reaction reaction = generateReaction(signal);
            
            if( reaction != null ) {
                if( setReaction(reaction) ) {
                    // Event processed
                    break;
                }
            }
        }
        // Checked after the queue, so a brain that just switched to a non-default behavior is not
        // offered IDLE. Whether the IDLE reaction set a behavior is not checked.
        if( isIdle() ) {
            Reaction reaction = generateReaction(Signal.IDLE);
            if( reaction != null ) {
                setReaction(reaction);
            }
        }
    }
    
    protected void expireShortTermMemory( double time, double step ) {        
        for( ShortTermMemory mem : memoryArray.getArray() ) {
            mem.update(time, step);
        }
    }

    public double getBrainTime() {
        return brainTime;
    }

    /**
     * Memories expire against the new brain time before generators and handlers see them. The
     * behavior runs only after signals have had the chance to replace it.
     */
    public void update( long frameTime, double step ) { 
        this.lastFrameTime = frameTime;
        this.brainTime += step;

        // First, expire short term memory
        expireShortTermMemory(brainTime, step);
        
        // Next, generate signals
        generateSignals(frameTime, step);

        // Now process signals and update behaviors
        processSignals();

        // Falls back to the default when nothing is running, for example on a first update in
        // which no reaction set a behavior.
        if( currentBehavior == null ) {
            setCurrentBehavior(null);
        }
        // A behavior that returns false is stopped and replaced by the default. The default is
        // started in this same update but first runs on the next one.
        if( !currentBehavior.update(frameTime, step) ) {
            // The current behavior has finished.
            setCurrentBehavior(null);
        }
        
        // The last thing that we do is update the debug output.
        String s = String.format("H:%.02f L:%.02f", 
                                 getProperty("hunger", 0.000), 
                                 getProperty("lonely", 0.000));
        // Reading hunger and lonely here stores 0.0 for either one that is missing. A typical
        // result is "default:Idle:H:0.50 L:0.00".
        setDebugText(behaviorName + ":" + agent.getDefaultAction() + ":" + s);        
    }    

}
