/*
 * Keeps one AgentDriver for each entity whose AgentType passes the level 0 filter, and attaches
 * that driver to the entity's physics body. The container is created in start and refreshed on
 * each update. When a matching entity appears and its body already exists, the driver is installed
 * at once and the body is woken and activated. Otherwise the dynamic body initializer registered
 * in initialize installs the driver when the physics factory creates the body. When an entity
 * leaves the container, its body stays in the physics space but gets a plain UprightDriver and is
 * made sleepy.
 */
package zenratia.sim.ai;

import com.google.common.base.Function;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.mphys.UprightDriver;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenratia.es.AgentType;
import zenratia.sim.DiagnosticsProducer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages moving the agents.
 */
public class AgentSystem extends AbstractGameSystem implements DiagnosticsProducer {

    static Logger log = LoggerFactory.getLogger(AgentSystem.class);
 
    private EntityData ed;
    private ChatHostedService chatService;
    private MPhysSystem<MBlockShape> physics;
    private AgentContainer agents;
    /**
     * Registered with the physics body factory in initialize. It reads agents, so it depends on
     * start having created the container.
     */
    private AgentBodyInitializer initializer = new AgentBodyInitializer();
    private PhysicsSpace<EntityId, MBlockShape> space;

    public AgentSystem( ChatHostedService chatService ) {
        this.chatService = chatService;
    }

    /**
     * Looks the body up in the physics space's bin index and returns null when no body exists for
     * the id.
     */
    public RigidBody<EntityId, MBlockShape> getBody( EntityId id ) {
        return space.getBinIndex().getRigidBody(id);
    }
 
    /**
     * Returns null for entities that are not in the container. agents is set only between start
     * and stop.
     */
    public AgentDriver getAgentDriver( EntityId id ) {
        return agents.getObject(id);
    }    

    /**
     *  Satisfies the DiagnosticsProducer interface.
     */
    @Override
    public String getDiagnostics() {
        return "active agents:" + agents.size();
    }

    @Override
    public List<String> getDiagnostics( EntityId entityId ) {
        // An unknown entity yields a one-line list instead of null, so the result can always be
        // printed.
        AgentDriver driver = agents.getObject(entityId);
        if( driver == null ) {
            return new ArrayList<>(Arrays.asList("No agent for:" + entityId));
        }
        List<String> result = new ArrayList<>();        
        result.add("entityId:" + driver.getEntityId());
        result.add("isEnabled:" + driver.isEnabled());
        result.add("agentType:" + driver.getAgentType());
        result.add("defaultAction:" + driver.getDefaultAction());
        result.add("flying:" + driver.isFlying());
        result.add("location:" + driver.getLocation());
        result.add("brain:" + driver.getBrain());
        result.add("agent body:" + driver.getAgentBody());       
        // Reports the body as the physics space sees it, next to the driver's own agent body.
        RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(entityId);
        result.add("physics space body:" + body);
        return result;
    }

    protected void initialize() {
        this.ed = getSystem(EntityData.class);
        if( ed == null ) {
            throw new RuntimeException( getClass().getName() + " system requires an EntityData object." );
        }
        
        // Both dependencies are checked here, so a missing system fails during initialization with
        // a message naming this class.
        this.physics = getSystem(MPhysSystem.class);
        if( physics == null ) {
            throw new RuntimeException( getClass().getName() + " system requires the MPhysSystem system." );
        }        
        this.space = physics.getPhysicsSpace();
 
        // Covers bodies created after their driver exists: the factory calls the initializer,
        // which installs the driver if the container has one.
        physics.getBodyFactory().addDynamicInitializer(initializer);
    }
 
    protected void terminate() {
    }

    public void start() {
        this.agents = new AgentContainer(ed);
        agents.start();
    }
 
    public void update( SimTime time ) {
        agents.update();
    }

    public void stop() {
        agents.stop();
        this.agents = null;
    }    

    /**
     * Tracks entities that carry AgentType and keeps only those passing levelFilter(0), so agents
     * at other levels get no driver here.
     */
    private class AgentContainer extends EntityContainer<AgentDriver> {
        public AgentContainer( EntityData ed ) {            
            super(ed, AgentType.class);
            setFilter(AgentType.levelFilter(0));
        }

        @Override
        public AgentDriver[] getArray() {
            return super.getArray();
        }
        
        @Override
        protected AgentDriver addObject( Entity e ) {
            if( log.isDebugEnabled() ) {
                log.debug("addObject(" + e + ")");
            }
            // Each driver gets its own chat provider, bound to the entity id and the shared chat
            // service.
            AgentDriver result = new AgentDriver(physics,
                    new AgentChatProvider(e.getId(), chatService),
                                         e.getId());
                    
            // See if the agent already has a body... if so it just needs a driver            
            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            // A body and its driver can appear in either order. This branch handles a body that
            // already exists, and AgentBodyInitializer handles one created later.
            if( body != null ) {
                if( log.isDebugEnabled() ) {
                    log.debug("existing body:" + body.id);
                }
                body.setControlDriver(result);
                body.wakeUp();
                space.getBinIndex().activate(body);
            } else {
                if( log.isDebugEnabled() ) {
                    log.debug("" + "existing body:null");
                }
            }
 
            // Runs the same path as a later component change, so the new driver receives the
            // entity's current AgentType right away.
            updateObject(result, e);                
            return result;
        }

        @Override
        protected void updateObject( AgentDriver driver, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("updateObject(" + e + ")");
            }
            AgentType type = e.get(AgentType.class);
            // Called on every AgentType change while the entity stays in the container.
            driver.changeAgentType(type);                
        }

        @Override
        protected void removeObject( AgentDriver driver, Entity e ) {
            if( log.isDebugEnabled() ) {
                log.debug("removeObject(" + e + ")");
            }

            // The body itself is kept; only its control driver and sleep state change.
            RigidBody<EntityId, MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            if( body != null ) { 
                // Just remove the driver... put the body "to sleep" to save
                // calculations.
                if( log.isDebugEnabled() ) {
                    log.debug("Removing driver and putting body to sleep:" + e.getId());
                }
                // A fresh UprightDriver replaces the agent driver, so the body no longer refers to
                // the driver being removed.
                ControlDriver<EntityId, MBlockShape> nullDriver = new UprightDriver<>();
                body.setControlDriver(nullDriver);
                body.makeSleepy();                
            }           
        }
    }
    
    /**
     * Runs for each dynamic body the factory creates, and leaves bodies with no driver in the
     * container untouched. It returns null as its Void result.
     */
    private class AgentBodyInitializer implements Function<RigidBody<EntityId, MBlockShape>, Void> {
        @Override
        public Void apply( RigidBody<EntityId, MBlockShape> body ) {
        
            // body.id is the EntityId that also keys the container.
            AgentDriver driver = agents.getObject(body.id);
            if( log.isDebugEnabled() ) {
                log.debug("MovementBodyInitializer.apply(" + body.id + ")  driver:" + driver);
            }
            if( driver != null ) {            
                body.setControlDriver(driver);
            }
            return null;
        }
    }
    
}
