package zenratia.world.local;

import com.simsilica.mathd.Vec3i;

/**
 *  A simple interface that represents a mutable container
 *  of data near a point in space.
 * 
 */
public interface BasisData<T> { 
 
    /**
     * True while the data for the current key still needs reload; updatePosition returns true when
     * the key changed.
     */
    public boolean isInvalid();
    public long getVersion();
    public T getData();
    public boolean updatePosition( Vec3i pos );
    public void reload();
}
