/*
 * Stores and retrieves world features by FeatureId through an inner SpoolingObjectDb subclass that
 * keeps one gzip-compressed, Java-serialized file per feature under the root directory. The
 * registry's initialize and terminate pass straight through to that database, so they bracket any
 * getFeature or updateFeature calls. Each file holds one raw marker byte, then a gzip stream
 * containing an int format version followed by the serialized feature. Reads reject a wrong marker
 * or version with a RuntimeException.
 */
package zenratia.world.tile;

import com.simsilica.mworld.db.SpoolingObjectDb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureRegistry {

    static Logger log = LoggerFactory.getLogger(FeatureRegistry.class);

    private FeatureDb featureDb;

    public FeatureRegistry( File root ) {
        this.featureDb = new FeatureDb(root);
    }

    public void initialize() {
        featureDb.initialize();
    }

    public void terminate() {
        featureDb.terminate();
    }

    /**
     * Returns null when no file exists for the id, because loadObject returns null then and
     * type.cast passes null through. A stored feature of another class makes type.cast throw
     * ClassCastException.
     */
    public <T extends Feature> T getFeature( FeatureId<T> id, Class<T> type ) {
        Feature feature = featureDb.get(id);
        return type.cast(feature);
    }

    /**
     * The key is taken from the feature itself, so a feature is always stored under its own id.
     */
    public void updateFeature( Feature feature ) {
        featureDb.update(feature.getFeatureId(), feature);
    }

    private class FeatureDb extends SpoolingObjectDb<FeatureId, Feature> {
        /**
         * Written unzipped as the first byte of every file and checked before the gzip stream is
         * opened.
         */
        private byte zipMarker = (byte)'B';
        /**
         * Written inside the gzip stream ahead of each object; loadObject refuses files whose
         * version differs.
         */
        private int version = 0;

        private File root;

        public FeatureDb( File root ) {
            super("Features");
            this.root = root;
        }

        protected File getFile( FeatureId key ) {
            // Shards files into two directory levels from the zero-padded hex id: id 255 gives
            // "000000ff", stored as features/000/000/000000ff.<type simple name>. Missing
            // directories are created here, so even a lookup of an absent feature creates them.
            String id = String.format("%08x", key.getId());

            String firstDir = id.substring(0, 3);
            String secondDir = id.substring(3, 6);

            String type = key.getType().getSimpleName();

            File result = new File(root, "features/" + firstDir + "/" + secondDir + "/" + id + "." + type);
            if( !result.getParentFile().exists() ) {
                result.getParentFile().mkdirs();
            }
            return result;
        }

        protected ObjectOutputStream createOutputStream( File file ) throws IOException {
            FileOutputStream fOut = new FileOutputStream(file);

            // The marker goes to the file ahead of the gzip wrapper, so createInputStream can read
            // it back with a single plain read.
            fOut.write(zipMarker);
            BufferedOutputStream bos = new BufferedOutputStream(new GZIPOutputStream(fOut));
            return new ObjectOutputStream(bos);
        }

        protected ObjectInputStream createInputStream( File file ) throws IOException {
            FileInputStream fIn = new FileInputStream(file);
            // On a bad marker or a failing gzip header the file stream is closed here, since the
            // caller never receives a stream it could close.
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
        protected void storeObject( FeatureId key, Feature value ) {
            // Note: we override to throw a more debuggable exception
            try {
                File f = getFile(key);

                log.info("Writing:" + f);
                try( ObjectOutputStream out = createOutputStream(f) ) {
                    out.writeInt(version);
                    out.writeObject(value);
                }
            } catch( IOException e ) {
                throw new RuntimeException("Error storing value for:" + key, e);
            }
        }

        @Override
        protected Feature loadObject( FeatureId key ) {
            File f = getFile(key);
            if( log.isTraceEnabled() )
                log.trace("loading:" + f + "  exists?" + f.exists());
            // A missing file means the feature was never stored and yields null rather than an
            // error.
            if( !f.exists() ) {
                return null;
            }
            try( ObjectInputStream in = createInputStream(f) ) {
                int fileVersion = in.readInt();
                if( fileVersion != version ) {
                    throw new RuntimeException("Version mismatch for:" + key + " read:" + fileVersion + " expected:" + version);
                }
                return (Feature)in.readObject();
            } catch( ClassNotFoundException | IOException e ) {
                throw new RuntimeException("Error reading value for:" + key + " from:" + f, e);
            }
        }
    }

}
