/*
 * Holds one chunk of data keyed by a region derived from a position, plus a version counter that
 * rises on each accepted load. updatePosition maps a cell to a key. When that key differs from the
 * stored one, it stores the new key and clears the data, which marks the data invalid until reload
 * fetches data for the current key. validate drops any result whose key no longer matches the
 * stored key, so a load overtaken by a newer position is thrown away.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3i;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBasisData<K,V> implements BasisData<V> { 
 
    static Logger log = LoggerFactory.getLogger(AbstractBasisData.class);

    private AtomicReference<K> keyRef = new AtomicReference<>();
    private AtomicReference<V> dataRef = new AtomicReference<>();
    private AtomicLong version = new AtomicLong();
 
    protected AbstractBasisData() {
    }

    public K getKey() {
        return keyRef.get();
    }

    protected abstract K positionToKey( Vec3i pos );
    
    protected abstract V loadData( K key );
    
    public boolean updatePosition( Vec3i pos ) {
        K newKey = positionToKey(pos);
        if( Objects.equals(newKey, keyRef.get()) ) 
            return false;
        invalidate(newKey);
        return true;
    }

    public boolean isInvalid() {
        return dataRef.get() == null;
    }    

    public long getVersion() {
        return version.get();
    }
    
    public V getData() {
        return dataRef.get();
    }
    
    protected synchronized void invalidate( K key ) {
        keyRef.set(key);
        dataRef.set(null);
    }
        
    protected synchronized void validate( K key, V data ) {
        // If the key doesn't match then we should just
        // throw away this data
        if( !Objects.equals(key, keyRef.get()) )
            return;
        dataRef.set(data);
        version.incrementAndGet();
    }

    /**
     * The key is read before the unsynchronized load, so validate can compare it with whatever key
     * is current once loadData returns.
     */
    public void reload() {
        K key = keyRef.get();
        validate(key, loadData(key));
    }
}
