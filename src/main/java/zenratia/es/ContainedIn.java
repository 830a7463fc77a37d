/*
 * Immutable component that places an item at an x,y slot inside a container belonging to a root
 * entity, together with a type and a maximum stack size. The static filters match on root, on
 * type, or on both, and only root is indexed. move returns a copy at a new slot, or in a new root
 * and container, keeping type and stack size. Equality and hash use only root, container, x and y,
 * so two components that differ only in type or stack size are equal.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Identifies the relationship of an object to its containing
 *  object.  Mostly this is root object in the case of
 *  containment and some inventory-type behavior for that 
 *  root.
 */
public class ContainedIn implements EntityComponent, PersistentComponent {
        
    static Logger log = LoggerFactory.getLogger(ContainedIn.class);

    /**
     * Values for the type field, which is stored as a byte.
     */
    public final static int TYPE_ITEM = 0;
    
    public final static int TYPE_CONTAINER = 1;
    
    public final static int TYPE_SECTION = 2;

    public final static int TYPE_SPECIAL = 3;

    @IndexedField
    private EntityId root;
    
    // Only the root is indexed
    private EntityId container;
    /**
     * Slot coordinates are bytes, so values outside -128..127 wrap. For example, an x of 130 is
     * stored as -126.
     */
    private byte x;
    private byte y;    
    
    private byte type;
    /**
     * Also a byte, so a stack size of 200 is stored as -56.
     */
    private byte maxStackSize;    

    /**
     * Public empty constructor leaves root and container null and all numbers at zero.
     */
    public ContainedIn() {
    }

    /**
     * The root acts as its own container. Type defaults to TYPE_ITEM and stack size to 0.
     */
    public ContainedIn( EntityId root, int x, int y ) {
        this(root, root, x, y, TYPE_ITEM, 0);
    }    

    public ContainedIn( EntityId root, EntityId container, int x, int y ) {
        this(root, container, x, y, TYPE_ITEM, 0);
    }    

    public ContainedIn( EntityId root, EntityId container, int x, int y, int type, int maxStackSize ) {
        this.root = root;
        this.container = container;
        this.x = (byte)x;
        this.y = (byte)y;
        this.type = (byte)type;
        this.maxStackSize = (byte)maxStackSize;
    }
    
    public static ComponentFilter<ContainedIn> rootFilter( EntityId rootId ) {
        return Filters.fieldEquals(ContainedIn.class, "root", rootId);
    } 

    public static ComponentFilter<ContainedIn> typeFilter( int type ) {
        // Casts to byte so the filter value has the same type as the stored field.
        return Filters.fieldEquals(ContainedIn.class, "type", (byte)type);
    } 

    public static ComponentFilter<ContainedIn> rootTypeFilter( EntityId rootId, int type ) {
        ComponentFilter<ContainedIn> filter1 = rootFilter(rootId);
        ComponentFilter<ContainedIn> filter2 = typeFilter(type);
        return Filters.and(ContainedIn.class, filter1, filter2);
    } 

    public ContainedIn move( int x, int y ) {
        return new ContainedIn(root, container, x, y, type, maxStackSize);
    }   

    public ContainedIn move( EntityId root, EntityId container, int x, int y ) {
        return new ContainedIn(root, container, x, y, type, maxStackSize);
    }   
    
    public EntityId getRoot() {
        return root;    
    }
    
    public EntityId getContainer() {
        return container;    
    }
    
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
    
    public int getType() {
        return type;
    }
    
    public int getMaxStackSize() {
        return maxStackSize;
    }
    
    /**
     * Null-safe comparison of root and container only. Slot, type and stack size are ignored.
     */
    public boolean sameContainer( ContainedIn other ) {
        if( !Objects.equals( root, other.root ) )
            return false;
        if( !Objects.equals( container, other.container ) )
            return false;
        return true;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        ContainedIn other = (ContainedIn)o;
        if( !sameContainer(other) )
            return false;
        if( other.x != x )
            return false;
        if( other.y != y )
            return false;
        return true;
    }

    /**
     * Hashes the same four fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(root, container, x, y);
    } 

    /**
     * Type and maxStackSize are left out of the printed form.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("root", root)
                    .add("container", container)
                    .add("x", x)
                    .add("y", y)
                    .toString();
    } 
}
