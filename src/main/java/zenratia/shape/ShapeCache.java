/*
 * Wraps another ShapeFactory in a Guava LoadingCache so that a given name, scale and mass reach
 * the delegate once while the entry stays cached. createShape(String, double, Mass) builds a
 * ShapeKey and asks the cache, and on a miss the loader calls createShape(ShapeKey), which calls
 * the delegate. Guava refuses to store null, so a null from the delegate comes back as
 * InvalidCacheLoadException and is returned as null with no entry stored, which means the delegate
 * is asked again on the next request for that key.
 */
package zenratia.shape;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mphys.AbstractShape;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeCache<T extends AbstractShape> implements ShapeFactory<T> {

    static Logger log = LoggerFactory.getLogger(ShapeCache.class);

    private final LoadingCache<ShapeKey, T> cache;
    private final ShapeFactory<T> delegate;

    public ShapeCache( ShapeFactory<T> delegate ) {
        this(delegate, "maximumSize=1000");
    }

    /**
     * cacheSpec uses Guava's CacheBuilderSpec syntax, such as the default "maximumSize=1000", and
     * a malformed spec makes CacheBuilder.from throw IllegalArgumentException.
     */
    public ShapeCache( ShapeFactory<T> delegate, String cacheSpec ) {
        this.delegate = delegate;

        cache = CacheBuilder.from(cacheSpec).build(new CacheLoader<ShapeKey, T>() {
            @Override
            public T load( ShapeKey key ) {
                return createShape(key);
            }
        });
    }

    @Override
    public T createShape( String name, double scale, Mass mass ) {
        try {
            return cache.getUnchecked(new ShapeKey(name, scale, mass));
        } catch( CacheLoader.InvalidCacheLoadException e ) {
            // The delegate returned null: it has no shape by that name
            return null;
        }
    }

    /**
     * The loader runs this on each cache miss; a null result is logged here before the cache
     * rejects it.
     */
    protected T createShape( ShapeKey key ) {
        T result = delegate.createShape(key.name, key.scale, key.mass);
        if (result == null) {
            log.error("No shape created for:" + key + ", delegate:" + delegate);
        }
        return result;
    }

    protected static class ShapeKey {
        private String name;
        private double scale;
        private Mass mass;

        public ShapeKey( String name, double scale, Mass mass ) {
            this.name = name;
            this.scale = scale;
            this.mass = mass;
        }

        @Override
        public boolean equals( Object o ) {
            if (o == this) {
                return true;
            }
            // The classes must match exactly, so a key of a ShapeKey subclass never equals a plain
            // ShapeKey.
            if (o == null || o.getClass() != getClass()) {
                return false;
            }

            ShapeKey other = (ShapeKey)o;
            if (!Objects.equals(name, other.name)) {
                return false;
            }
            if (!Objects.equals(mass, other.mass)) {
                return false;
            }
            // Scales that differ by at most 0.000001 count as equal here.
            if (Math.abs(scale - other.scale) > 0.000001) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, scale, mass);
        }
    }
}
