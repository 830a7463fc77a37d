// Stand-in for the threading IterationProcessorThread (written from this project's callers; not the maker's library).
package com.simsilica.thread;

import java.util.concurrent.Semaphore;

/**
 *  Runs an IterationProcessor: onStart, then one onIterate per iterate()
 *  request, then onStop once close() asks it to end.  With matchLoops, every
 *  iterate() call gives one onIterate; without it, calls made while one is
 *  already pending are merged.
 */
public class IterationProcessorThread extends Thread {

    private final IterationProcessor processor;
    private final boolean matchLoops;
    private final Semaphore pending = new Semaphore(0);
    private volatile boolean closing;

    public IterationProcessorThread( String name, IterationProcessor processor, boolean matchLoops ) {
        super(name);
        this.processor = processor;
        this.matchLoops = matchLoops;
    }

    /**
     *  Asks for the next onIterate.
     */
    public void iterate() {
        if( matchLoops || pending.availablePermits() == 0 ) {
            pending.release();
        }
    }

    /**
     *  Asks the thread to end and waits for it; onStop runs on the thread.
     */
    public void close() {
        closing = true;
        pending.release();
        try {
            join();
        } catch( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        processor.onStart();
        try {
            while( true ) {
                pending.acquire();
                if( closing ) {
                    break;
                }
                processor.onIterate();
            }
        } catch( InterruptedException e ) {
            // Ends like close()
        } finally {
            processor.onStop();
        }
    }
}
