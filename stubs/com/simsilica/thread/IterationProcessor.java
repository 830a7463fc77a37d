// Stand-in for the threading IterationProcessor (written from this project's callers; not the maker's library).
package com.simsilica.thread;

/**
 *  Work run by an IterationProcessorThread, all on that thread.
 */
public interface IterationProcessor {

    public void onStart();

    public void onIterate();

    public void onStop();
}
