/*
 * Immutable component naming a piece of clothing and the entity it is attached to, stamped with a
 * last-modified time in milliseconds. Every change method builds a fresh instance through the
 * two-argument constructor, which stamps the current system time. As a result, a rename, a
 * reparent or a touch yields a component that normally compares unequal to the old one. Equality
 * and hash cover all three fields.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.es.StringType;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClothingInfo implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(ClothingInfo.class);

    @IndexedField
    private EntityId parent; // the entity to which the clothing is attached

    /**
     * The persistence annotation limits the name to 40 characters.
     */
    @StringType(maxLength=40)
    private String name; // human readable
    
    private long lastModified; // updated any time the data may be different

    /**
     * Public empty constructor leaves parent and name null and lastModified at zero.
     */
    public ClothingInfo() {
    }

    /**
     * Stamps System.currentTimeMillis, so two instances made in different milliseconds differ even
     * with the same parent and name.
     */
    public ClothingInfo( EntityId parent, String name ) {
        this(parent, name, System.currentTimeMillis());
    }

    public ClothingInfo( EntityId parent, String name, long lastModified ) {
        this.parent = parent;
        this.name = name;
        this.lastModified = lastModified;
    }

    public ClothingInfo changeName( String name ) {
        return new ClothingInfo( parent, name );
    }
    
    public ClothingInfo changeParent( EntityId parent ) {
        return new ClothingInfo( parent, name );
    }

    /**
     * Keeps parent and name and takes a new timestamp. If it is called in the same millisecond as
     * the original stamp, the result equals the original.
     */
    public ClothingInfo changeLastModified() {
        return new ClothingInfo( parent, name );
    }


    public EntityId getParent() {
        return parent;
    }
    
    public String getName() {
        return name;
    }
    
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        ClothingInfo other = (ClothingInfo)o;
        if( !Objects.equals(this.parent, other.parent) ) {
            return false;
        }        
        if( !Objects.equals(this.name, other.name) ) {
            return false;
        }
        return other.lastModified == lastModified; 
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(parent, name, lastModified);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("parent", parent)
                    .add("name", name)
                    .add("lastModified", lastModified)
                    .toString();
    }
}
