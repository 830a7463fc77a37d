package zenratia.sim;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Simple implementation of a game system that runs a thread
 *  pool that can be used by other systems.
 *
 */
public class ThreadPoolSystem extends AbstractGameSystem implements Executor {

    static Logger log = LoggerFactory.getLogger(ThreadPoolSystem.class);

    private ThreadPoolExecutor pool;
    private boolean stopped = false;

    public ThreadPoolSystem( String name, int poolSize, int maxQueueSize ) {
        log.info("Initializing thread pool");
        // Core and maximum sizes are equal, so the pool stays at poolSize threads. The queue holds
        // at most maxQueueSize tasks. Beyond that, the default policy rejects new tasks with a
        // RejectedExecutionException.
        this.pool = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(maxQueueSize));
        pool.setThreadFactory(new ThreadFactoryBuilder().setNameFormat(name + "-%d").build());
    }

    @Override
    public void execute(Runnable command) {
        // Once stopped, tasks run synchronously on the caller's thread. shutdownPool returns at
        // once if the pool is already shut down.
        if( stopped ) {
            // Run it directly after logging it.
            shutdownPool();
            log.info("Stopped, running background runnable directly:" + command);
            command.run();
        } else {
            pool.execute(command);
        }
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void terminate() {
    }

    @Override
    public void start() {
    }

    @Override
    public void update( SimTime time ) {
    }

    @Override
    public void stop() {

        // If anything else is going to run during the stop phase then
        // we have to make sure it can just execute on the same thread.
        shutdownPool();
        stopped = true;
    }

    protected void shutdownPool() {
        if( pool.isShutdown() ) {
            return;
        }

        // Only approximate, because both counts change while tasks are running.
        long pending = pool.getTaskCount() - pool.getCompletedTaskCount();
        log.info("Shutting down thread pool, approx. pending count:" + pending);
        pool.shutdown();
        try {
            log.info("Awaiting termination...");
            // Waits at most 60 seconds. Tasks still running after that are left behind and stop()
            // continues.
            if( !pool.awaitTermination(60, TimeUnit.SECONDS) ) {
                log.info("Failed to execute all pending tasks before continuing.");
            }
            log.info("All tasks finished.");
        } catch( InterruptedException e ) {
            log.error("Interrupted while waiting for pool tasks", e);
        }
    }
}
