/*
 * Keeps one global CommandShell built on the global action environment, plus a map from
 * caller-chosen keys to per-key shells, usually children of the global shell made by
 * createChildShell. Every access to the map, reads included, takes the write lock of a
 * ReentrantReadWriteLock. Because the map is a WeakHashMap, an entry disappears once its key is no
 * longer strongly reachable anywhere else.
 */
package zenratia.shell;

import com.simsilica.action.ActionEnvironment;

import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A service that generically tracks CommandShells by ID.
 */
public class ShellService<K> {

    static Logger log = LoggerFactory.getLogger(ShellService.class);

    /**
     * Keys are held weakly and shells strongly, so a shell lives on only while its key is in use
     * somewhere.
     */
    private WeakHashMap<K,CommandShell> shells = new WeakHashMap<>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ActionEnvironment<?,K> globalActionEnv;
    private final CommandShell globalShell;

    public ShellService( ActionEnvironment<?,K> globalActionEnv ) {
        this.globalActionEnv = globalActionEnv;
        this.globalShell = new CommandShell(globalActionEnv);
    }

    public CommandShell getGlobalShell() {
        return globalShell;
    }

    public CommandShell createChildShell( K id, ActionEnvironment<?,K> actionEnv ) {
        return createChildShell(id, actionEnv, null);
    }

    public CommandShell createChildShell( K id, ActionEnvironment<?,K> actionEnv, Consumer<String> output ) {
        lock.writeLock().lock();
        try {
            // The check and the put happen under one write lock; setShell takes that lock again,
            // which the reentrant write lock allows.
            if (shells.get(id) != null) {
                throw new IllegalArgumentException("Key:" + id + " already has a shell");
            }

            // The global shell as parent gives the child the global commands, global output
            // fallback and a copy of the global variables.
            CommandShell child = new CommandShell(globalShell, actionEnv, output);
            setShell(id, child);
            return child;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Overwrites any shell already stored for the key, with no duplicate check.
     */
    public void setShell( K id, CommandShell shell ) {
        lock.writeLock().lock();
        try {
            shells.put(id, shell);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public CommandShell getShell( K id ) {
        // WeakHashMap.get drops collected keys from the table, so it takes the write lock
        lock.writeLock().lock();
        try {
            return shells.get(id);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public CommandShell removeShell( K id ) {
        lock.writeLock().lock();
        try {
            return shells.remove(id);
        } finally {
            lock.writeLock().unlock();
        }
    }

}
