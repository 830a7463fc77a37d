/*
 * Hands out Sedectile objects by SedectileId, loading them from per-sedectile files. When a loaded
 * one is not complete, it is built by passing a new Workspace through every registered
 * WorkspaceFunction in order. Requests go through a Guava LoadingCache whose loader is
 * loadSedectile, which reads from the inner SedectileDb; that database returns a fresh Sedectile
 * for ids that have no file yet. The manager also owns a FeatureRegistry over the same root,
 * handed to each Workspace together with the database. initialize and terminate must alternate,
 * and each throws IllegalStateException when called twice in a row.
 */
package zenratia.world.tile;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.db.SpoolingObjectDb;
import com.simsilica.mworld.tile.Initializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SedectileManager {

    static Logger log = LoggerFactory.getLogger(SedectileManager.class);

    private FeatureRegistry features;
    private SedectileDb sedectileDb;

    // Functions are run in the order they were added.
    private List<WorkspaceFunction> sedectileFunctions = new ArrayList<>();
    /**
     * Snapshot of sedectileFunctions built lazily by getFunctions; null means it must be rebuilt.
     */
    private WorkspaceFunction[] functionArray;

    private boolean initialized;

    /**
     * No size or expiry limit is configured, so loaded sedectiles stay cached; the removal
     * listener only logs.
     */
    private LoadingCache<SedectileId, Sedectile> cache;

    public SedectileManager( File root, WorkspaceFunction... functions ) {
        this.features = new FeatureRegistry(root);
        this.sedectileDb = new SedectileDb(root);

        // Functions passed here run before any added later through addWorkspaceFunction.
        sedectileFunctions.addAll(Arrays.asList(functions));

        this.cache = CacheBuilder.newBuilder()
                     .removalListener(new RemovalListener<SedectileId, Sedectile>() {
                        @Override
                        public void onRemoval( RemovalNotification<SedectileId, Sedectile> notification ) {
                            if( log.isTraceEnabled() )
                                log.trace("cacheRemoval(" + notification + ") reason:" + notification.getCause());
                        }
                     })
                     .build(new CacheLoader<SedectileId, Sedectile>() {
                           @Override
                           public Sedectile load( SedectileId id ) {
                               return loadSedectile(id);
                           }
                       });
    }

    public void addWorkspaceFunction( WorkspaceFunction function ) {
        sedectileFunctions.add(function);
        // Clearing the snapshot makes the next getFunctions call include the new function.
        // Functions added after initialize get no Initializer call, since that loop runs only
        // inside initialize.
        functionArray = null;
    }

    public void initialize() {
        if( initialized )
            throw new IllegalStateException("Already initialized");
        log.info("initialize()");

        // Both stores start before any function's Initializer hook runs. A failure in one
        // initializer is logged and the rest still run.
        features.initialize();
        sedectileDb.initialize();

        for( WorkspaceFunction function : getFunctions() ) {
            if( function instanceof Initializer ) {
                try {
                    ((Initializer)function).initialize();
                } catch( Exception e ) {
                    log.error("Error initializing:" + function, e);
                }
            }
        }

        initialized = true;
    }

    public void terminate() {
        if( !initialized )
            throw new IllegalStateException("Not initialized");
        log.info("terminate()");

        // Shutdown runs in the reverse order of initialize: functions are closed first, then the
        // sedectile store, then the feature store. A failing close is logged and does not stop the
        // others.
        for( WorkspaceFunction function : getFunctions() ) {
            if( function instanceof AutoCloseable ) {
            try {
                ((AutoCloseable)function).close();
            } catch( Exception e ) {
                log.error("Error closing:" + function, e);
            }
            }
        }
        sedectileDb.terminate();
        features.terminate();

        initialized = false;
    }

    public Sedectile getSedectile( SedectileId id ) {
        if( log.isTraceEnabled() )
            log.trace("getSedectile(" + id + ")");
        // getUnchecked loads and, if needed, generates the sedectile; an exception from the loader
        // comes back wrapped in an unchecked exception.
        return cache.getUnchecked(id);
    }

    public Sedectile getSedectile( SedectileId id, boolean generateIfNeeded ) {
        if( log.isTraceEnabled() )
            log.trace("getSedectile(" + id + ", " + generateIfNeeded + ")");

        if( generateIfNeeded )
            return getSedectile(id);

        // If we don't want to generate if needed then we need to check
        // the cache and then the db directly.
        Sedectile result = cache.getIfPresent(id);
        if( result != null ) {
            return result;
        }
        // A file on disk counts as generated, so such a sedectile is loaded through the cache. An
        // id with no file gives null and nothing is built, though getFile still creates the cell
        // directories for the check.
        if( sedectileDb.isGenerated(id) ) {
            // Else we'll actually use our cache to load it
            return cache.getUnchecked(id);
        }
        return null;
    }

    public FeatureRegistry getFeatures() {
        return features;
    }

    protected WorkspaceFunction[] getFunctions() {
        if( functionArray != null )
            return functionArray;

        // The array is reused by every caller until addWorkspaceFunction clears it.
        functionArray = sedectileFunctions.toArray(new WorkspaceFunction[0]);
        return functionArray;
    }

    protected Sedectile loadSedectile( SedectileId id ) {
        if( log.isTraceEnabled() )
            log.trace("loadSedectile(" + id + "):" + id.getWorld(null));

        // For an id with no file, SedectileDb.loadObject supplies a new Sedectile, which then goes
        // through generation below.
        Sedectile result = sedectileDb.get(id);

        if( result.isComplete() ) {
            if( log.isTraceEnabled() )
                log.trace("Sedectile is already complete:" + id);
            return result;
        }

        // Generation is serialized on the manager, so only one sedectile is built at a time, even
        // across different ids. The completeness check is repeated after taking the lock and
        // returns early if the sedectile became complete in the meantime.
        synchronized( this ) {
            if( result.isComplete() )
                return result;

            log.info("Building sedectile with new workspace centered on:" + id + "  loc:" + id.getWorld(null));
            Workspace workspace = new Workspace(result, 2, features, sedectileDb);
            // Functions run in list order, each seeing the workspace as the previous one left it;
            // the workspace is closed only after the last one.
            for( WorkspaceFunction function : getFunctions() ) {
                function.accept(workspace);
            }
            workspace.close();

            return result;
        }
    }

    private class SedectileDb extends SpoolingObjectDb<SedectileId, Sedectile> {

        private File root;
        /**
         * Same file layout as the feature store: one unzipped marker byte, then gzip holding an
         * int version and the serialized object.
         */
        private byte zipMarker = (byte)'B';
        private int version = 0;

        public SedectileDb( File root ) {
            super("Sedectiles");
            this.root = root;
        }

        protected boolean isGenerated( SedectileId key ) {
            File file = getFile(key);
            return file.exists();
        }

        protected File getFile( SedectileId key ) {

            // Files are grouped by cell, with y as the outer directory: cell (3, 0, -2) and id 7
            // give <root>/0/3/-2/7.sedectile. Directories are created on every lookup, including
            // isGenerated checks.
            Vec3i cell = key.getCell(null);
            String path = cell.y + "/" + cell.x + "/" + cell.z;
            File dir = new File(root, path);
            if( !dir.exists() ) {
                dir.mkdirs();
            }
            String name = key.getId() + ".sedectile";

            File result = new File(dir, name);

            if( !result.getParentFile().exists() ) {
                result.getParentFile().mkdirs();
            }
            return result;
        }

        protected ObjectOutputStream createOutputStream( File file ) throws IOException {
            FileOutputStream fOut = new FileOutputStream(file);

            fOut.write(zipMarker);
            BufferedOutputStream bos = new BufferedOutputStream(new GZIPOutputStream(fOut));
            return new ObjectOutputStream(bos);
        }

        protected ObjectInputStream createInputStream( File file ) throws IOException {
            FileInputStream fIn = new FileInputStream(file);
            // On a bad marker or gzip header the file is closed here, because no stream reaches
            // the caller.
            try {
                int marker = fIn.read();
                if( marker != zipMarker ) {
                    throw new RuntimeException("Marker mismatch in:" + file + " Expected:" + zipMarker + " Found:" + marker);
                }

                BufferedInputStream bin = new BufferedInputStream(new GZIPInputStream(fIn));
                return new ObjectInputStream(bin);
            } catch( IOException | RuntimeException e ) {
                fIn.close();
                throw e;
            }
        }

        @Override
        protected void storeObject( SedectileId key, Sedectile value ) {
            // Note: we override to throw a more debuggable exception
            try( ObjectOutputStream out = createOutputStream(getFile(key)) ) {
                out.writeInt(version);
                out.writeObject(value);
            } catch( IOException e ) {
                throw new RuntimeException("Error storing value for:" + key, e);
            }
        }

        @Override
        protected Sedectile loadObject( SedectileId key ) {
            File f = getFile(key);
            // An id without a file yields a new Sedectile for that key rather than null, and
            // loadSedectile then builds it if it is not complete.
            if( !f.exists() ) {
                return new Sedectile(key);
            }
            try( ObjectInputStream in = createInputStream(f) ) {
                int fileVersion = in.readInt();
                if( fileVersion != version ) {
                    throw new RuntimeException("Version mismatch for:" + key + " read:" + fileVersion + " expected:" + version);
                }
                return (Sedectile)in.readObject();
            } catch( ClassNotFoundException | IOException e ) {
                throw new RuntimeException("Error reading value for:" + key + " from:" + f, e);
            }
        }
    }
}
