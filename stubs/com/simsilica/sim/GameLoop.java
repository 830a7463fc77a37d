// Stand-in for the game system GameLoop (written from this project's callers; not the maker's library).
package com.simsilica.sim;

import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Runs a GameSystemManager on its own thread: initialize and start, then
 *  update() once per frame until stop(), then stop and terminate.
 */
public class GameLoop {

    static Logger log = LoggerFactory.getLogger(GameLoop.class);

    private final GameSystemManager manager;
    private final long frameNanos;
    private volatile boolean go;
    private Thread thread;

    public GameLoop( GameSystemManager manager, long frameNanos ) {
        this.manager = manager;
        this.frameNanos = frameNanos;
    }

    public void start() {
        go = true;
        thread = new Thread(this::run, "GameLoop");
        thread.start();
    }

    /**
     *  Asks the loop to end and waits until the systems are stopped and terminated.
     */
    public void stop() {
        go = false;
        try {
            thread.join();
        } catch( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    private void run() {
        manager.initialize();
        manager.start();
        long next = System.nanoTime();
        while( go ) {
            try {
                manager.update();
            } catch( RuntimeException e ) {
                log.error("Error in update", e);
            }
            next += frameNanos;
            long wait = next - System.nanoTime();
            if( wait > 0 ) {
                LockSupport.parkNanos(wait);
            } else {
                // Behind: start counting again from now rather than catching up
                next = System.nanoTime();
            }
        }
        manager.stop();
        manager.terminate();
    }
}
