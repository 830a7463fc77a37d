// Stand-in for the world library's SpoolingObjectDb (written from this project's callers; not the maker's library).
package com.simsilica.mworld.db;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A write-behind object store.  get() answers from the values already
 *  seen (updated or loaded) and otherwise from loadObject().  update()
 *  keeps the value and queues it; a background writer hands queued
 *  values to storeObject().  Subclasses do the actual storage by
 *  overriding loadObject() and storeObject().
 */
public class SpoolingObjectDb<K, V> {

    static Logger log = LoggerFactory.getLogger(SpoolingObjectDb.class);

    private final String name;
    private final Map<K, V> cache = new ConcurrentHashMap<>();
    // Writes not yet handed to storeObject, oldest first; guarded by itself.
    private final Map<K, V> pending = new LinkedHashMap<>();
    private Thread writer;
    private volatile boolean running;

    public SpoolingObjectDb( String name ) {
        this.name = name;
    }

    /**
     *  Starts the background writer.
     */
    public void initialize() {
        running = true;
        writer = new Thread(this::writeLoop, name + "-writer");
        writer.setDaemon(true);
        writer.start();
    }

    /**
     *  Writes everything still pending and stops the background writer.
     */
    public void terminate() {
        if( writer == null ) {
            return;
        }
        synchronized( pending ) {
            running = false;
            pending.notifyAll();
        }
        try {
            writer.join();
        } catch( InterruptedException e ) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted waiting for writer of:" + name, e);
        }
        writer = null;
    }

    /**
     *  Returns the pending or cached value for the key, else the one
     *  loadObject() gives (null if none).
     */
    public V get( K key ) {
        return cache.computeIfAbsent(key, this::loadObject);
    }

    /**
     *  Keeps the value for get() and queues it to be written by the
     *  background writer.
     */
    public void update( K key, V value ) {
        cache.put(key, value);
        synchronized( pending ) {
            pending.put(key, value);
            pending.notifyAll();
        }
    }

    /**
     *  Loads the value for a key that has not been seen yet.  The
     *  default has no storage and returns null.
     */
    protected V loadObject( K key ) {
        return null;
    }

    /**
     *  Writes a value.  Called on the writer thread.  The default has no
     *  storage and does nothing.
     */
    protected void storeObject( K key, V value ) {
    }

    private void writeLoop() {
        while( true ) {
            K key;
            V value;
            synchronized( pending ) {
                while( running && pending.isEmpty() ) {
                    try {
                        pending.wait();
                    } catch( InterruptedException e ) {
                        log.warn("Writer of:" + name + " interrupted", e);
                        return;
                    }
                }
                if( pending.isEmpty() ) {
                    // Not running and nothing left to write
                    return;
                }
                Iterator<Map.Entry<K, V>> it = pending.entrySet().iterator();
                Map.Entry<K, V> next = it.next();
                key = next.getKey();
                value = next.getValue();
                it.remove();
            }
            try {
                storeObject(key, value);
            } catch( RuntimeException e ) {
                log.error("Error storing:" + key + " in:" + name, e);
            }
        }
    }
}
