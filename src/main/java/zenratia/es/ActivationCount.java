/*
 * Immutable component holding a single integer count. Changes go through increment and decrement,
 * which return new instances and leave the current one unchanged, so callers must store the
 * returned component back on the entity. Equality, hash and the string form depend only on the
 * count.
 */
package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In order for the simulation system to properly work with
 * entities.  The entities need a predictable way to indicate whether
 * or not they are active.
 *
 */
public class ActivationCount implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(ActivationCount.class);
     
    private int count;
   
    /**
     * Private no-argument constructor leaves count at zero and can only be reached from inside the
     * class or by reflection.
     */
    private ActivationCount(){}
 
    public ActivationCount( int count ) {
        this.count = count; 
    } 

    /**
     * Returns a new component with count plus one. There is no upper bound, so Integer.MAX_VALUE
     * wraps to Integer.MIN_VALUE.
     */
    public ActivationCount increment() {
        return new ActivationCount(count+1);
    }
    
    /**
     * Returns a new component with count minus one. Nothing stops the count going below zero, for
     * example 0 becomes -1.
     */
    public ActivationCount decrement() {
        return new ActivationCount(count-1);
    }
    
    public int getCount() {
        return count;
    }
    
    @Override 
    public int hashCode() {
        return Objects.hash(count);
    }
 
    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        ActivationCount other = (ActivationCount)o;
        return other.count == count;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[count:" + count + "]";
    }
}
