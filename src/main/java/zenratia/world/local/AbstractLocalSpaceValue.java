/*
 * Caches a value computed from a BasisData and recomputes it lazily when it is read. Subclasses
 * call invalidate when their inputs change. getObject then calls validate, which reloads through
 * loadValue only once the basis also holds data; until then the previous value is returned. The
 * reported version is the sum of a local counter and the basis version, so a VersionedReference
 * sees a change when either one moves.
 */
package zenratia.world.local;

import com.simsilica.lemur.core.VersionedObject;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages a single value that is optimized for spatial 
 *  relative use.  Under the hood, it may need to access 
 *  multiple data uniform data structures to retrieve 
 *  precisely the value needed for a position.
 *
 */
public abstract class AbstractLocalSpaceValue<T, B> 
                        implements VersionedObject<T>, LocalSpaceValue<T> { 
 
    static Logger log = LoggerFactory.getLogger(AbstractLocalSpaceValue.class);
    
    private long version;
    private BasisData<B> basis;
    private T value;
    private boolean invalid;
 
    protected AbstractLocalSpaceValue( BasisData<B> basis, T initialValue ) {
        this.basis = basis;
        this.value = initialValue;
    }
 
    public abstract void updatePosition( Vec3d pos, Vec3i newCell, Vec3d look );
    
    protected abstract T loadValue(); 
    
    protected B getData() {
        return basis.getData();
    }
    
    protected boolean isInvalid() {
        return invalid || basis.isInvalid();
    }

    protected BasisData<B> getBasis() {
        return basis;
    }
    
    public long getVersion() {
        // Example: a local count of 3 and a basis version of 5 report 8. A basis reload alone
        // raises the total to 9 without touching the local counter.
        return version + basis.getVersion();
    }
    
    public T getObject() {
        validate();
        return value;
    }

    public VersionedReference<T> createReference() {
        return new VersionedReference<>(this);
    }
    
    protected T getValue() {
        return value;
    }

    protected void invalidate() {
        if( invalid )
            return;            
        invalid = true;
        // When the basis is invalid, its version rises anyway once it is reloaded and validated,
        // so the local counter is left alone here.
        if( !basis.isInvalid() ) {
            version++;
        }
    }

    protected void validate() {
        if( !invalid )
            return;
        // invalid stays set while basis data is missing, so a later read retries after the basis
        // reloads. Until then the stale value is returned.
        if( basis.isInvalid() ) {
            return;
        }            
        this.value = loadValue();
        this.invalid = false;
    }
}
