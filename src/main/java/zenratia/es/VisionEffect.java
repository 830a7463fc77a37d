/*
 * Vision effect component that tags an entity with a single int effect index, compared and hashed
 * by that index alone.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Tags an entity as having a vision effect like
 *  blindness that should be applied somehow when
 *  the entity is 'seen'.
 */
public class VisionEffect implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(VisionEffect.class);

    /**
     * Effect index constant that can be passed to the constructor; nothing in this class checks
     * the index against it.
     */
    public static final int FX_PORTAL_BLINDNESS = 1;
    
    /**
     * Plain int that is not validated; any value can be stored.
     */
    private int index;
    
    protected VisionEffect() {
    }
 
    public VisionEffect( int index ) {
        this.index = index;
    }
 
    public int getIndex() {
        return index;
    } 

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        // The exact-class check means a subclass instance never equals a VisionEffect, even with
        // the same index.
        if( o == null || o.getClass() != getClass() )
            return false;
        VisionEffect other = (VisionEffect)o;
        return other.index == index; 
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(index);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("index", index)
                .toString();
    }
}
