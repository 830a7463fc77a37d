package zenratia;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.es.DefaultEntityData;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.ext.mphys.net.ZoneNetworkSystem;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mworld.DefaultWorld;
import com.simsilica.mworld.World;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.GameLoop;
import com.simsilica.sim.GameSystemManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import zenratia.shape.ShapeRegistryBuilder;
import zenratia.shell.CommandShell;
import zenratia.shell.Echo;
import zenratia.shell.Help;
import zenratia.shell.ShellService;
import zenratia.sim.AttachmentSystem;
import zenratia.sim.GameActionSystem;
import zenratia.sim.MovementSystem;
import zenratia.sim.TemporaryObjectSystem;
import zenratia.sim.ThreadPoolSystem;
import zenratia.sim.WorldTimeService;
import zenratia.sim.ai.AgentActivationSystem;
import zenratia.sim.ai.AgentSystem;
import zenratia.sim.ai.MobEncounterSystem;
import zenratia.sim.time.SchedulingSystem;
import zenratia.sim.world.WorldStats;
import zenratia.world.GameBlocks;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The game server: opens the EntityData on a data folder, runs the game
 *  systems in a GameLoop and executes typed commands in the global shell.
 *  main() reads the data folder from the system property "zenratia.data"
 *  (default "data").
 */
public class GameServer {

    static Logger log = LoggerFactory.getLogger(GameServer.class);

    /**
     * One frame is 1,000,000,000 / 60 = 16,666,666 ns after integer division, so the loop runs at
     * about 60 frames a second.
     */
    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    private final File dataFolder;
    private EntityData ed;
    private GameSystemManager systems;
    private GameLoop loop;
    private ChatHostedService chat;
    private ShellService<EntityId> shell;

    /**
     * Only stores the folder. Nothing is opened until start(), so the getters return null before
     * then.
     */
    public GameServer( File dataFolder ) {
        this.dataFolder = dataFolder;
    }

    /**
     *  Creates and registers the systems, starts the game loop and returns
     *  once the loop has initialized and started them.
     */
    public void start() {
        log.info("Starting server, data folder:" + dataFolder);
        ed = new DefaultEntityData(dataFolder);
        chat = new ChatHostedService();
        // WorldStats builds its block sets from the registered types when it initializes
        GameBlocks.register();

        systems = new GameSystemManager();
        systems.register(EntityData.class, ed);
        // ThreadPoolSystem and WorldManager come before WorldTimeService, which
        // registers the WorldTime that SchedulingSystem needs.
        systems.register(ThreadPoolSystem.class, new ThreadPoolSystem("background", 2, 1000));
        World world = systems.register(World.class, new DefaultWorld(256));
        WorldManager worldManager = systems.register(WorldManager.class, new WorldManager(world));
        systems.register(WorldTimeService.class, new WorldTimeService());
        systems.register(GameActionSystem.class, new GameActionSystem());
        systems.register(SchedulingSystem.class, new SchedulingSystem());
        systems.register(TemporaryObjectSystem.class, new TemporaryObjectSystem());
        // The shape registry is built from the WorldManager registered above, so this line has to
        // stay after it.
        systems.register(ShapeFactory.class, ShapeRegistryBuilder.serverRegistry(worldManager));
        systems.register(MPhysSystem.class, new MPhysSystem<MBlockShape>());
        systems.register(ZoneNetworkSystem.class, new ZoneNetworkSystem());
        systems.register(AttachmentSystem.class, new AttachmentSystem());
        systems.register(MovementSystem.class, new MovementSystem());
        systems.register(AgentSystem.class, new AgentSystem(chat));
        systems.register(AgentActivationSystem.class, new AgentActivationSystem());
        systems.register(MobEncounterSystem.class, new MobEncounterSystem());
        systems.register(WorldStats.class, new WorldStats());

        shell = new ShellService<>(new ActionEnvironment<>());
        shell.getGlobalShell().addCommand("help", new Help());
        shell.getGlobalShell().addCommand("echo", new Echo());

        loop = new GameLoop(systems, FRAME_NANOS);
        loop.start();

        // The loop initializes and starts the systems on its own thread
        try {
            // Also ends when the loop stops running, so a loop that dies during startup does not
            // leave start() waiting forever.
            while( !systems.isStarted() && loop.isRunning() ) {
                Thread.sleep(1);
            }
        } catch( InterruptedException e ) {
            // Restores the interrupt flag for the caller. start() then returns without knowing
            // whether the systems started.
            Thread.currentThread().interrupt();
        }
        log.info("Server started");
    }

    /**
     *  Stops the loop, which stops and terminates the systems, then closes the EntityData.
     */
    public void stop() {
        log.info("Stopping server");
        // The loop is stopped first so that no system still uses the EntityData when it is closed.
        loop.stop();
        ed.close();
        log.info("Server stopped");
    }

    public GameSystemManager getSystems() {
        return systems;
    }

    public EntityData getEntityData() {
        return ed;
    }

    public ShellService<EntityId> getShell() {
        return shell;
    }

    public ChatHostedService getChat() {
        return chat;
    }

    /**
     *  Executes each line of the input in the global shell until "exit" or
     *  the end of the input.  Output goes to the shell's output, and so does
     *  the error message of a failed command.
     */
    public void runConsole( Reader input ) throws IOException {
        CommandShell global = shell.getGlobalShell();
        BufferedReader in = new BufferedReader(input);
        String line;
        while( (line = in.readLine()) != null ) {
            // Trimming skips blank or whitespace-only lines, and " exit " still ends the console.
            line = line.trim();
            if( line.isEmpty() ) {
                continue;
            }
            // The match is exact after trimming, so "EXIT" is run as a command.
            if( "exit".equals(line) ) {
                break;
            }
            try {
                Object result = global.execute(line);
                // A command that returns null prints nothing.
                if( result != null ) {
                    global.getOutput().accept(String.valueOf(result));
                }
            } catch( RuntimeException e ) {
                log.debug("Command failed:" + line, e);
                // Falls back to toString() when the exception has no message, so some text is
                // always printed.
                global.getOutput().accept(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            // Flushed after every line so the output shows before the next line is read.
            global.getWriter().flush();
        }
    }

    public static void main( String... args ) throws IOException {
        // A relative path, so the default resolves against the working directory.
        File dataFolder = new File(System.getProperty("zenratia.data", "data"));
        GameServer server = new GameServer(dataFolder);
        server.start();
        System.out.println("Server ready (data folder: " + dataFolder + "). Type 'help' for commands, 'exit' to stop.");
        try {
            server.runConsole(new InputStreamReader(System.in));
        } finally {
            server.stop();
        }
    }
}
