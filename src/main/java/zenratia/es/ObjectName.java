/*
 * Entity name component that stores a name as a single id in the EntityData string table. create
 * and filter both intern the given name and either wrap the id in a component or build an equality
 * filter on the "nameId" field. equals and hashCode use only that id, so two components with the
 * same name compare equal. getName and toString(EntityData) map the id back to text.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectName implements EntityComponent, PersistentComponent {
    static Logger log = LoggerFactory.getLogger(ObjectName.class);

    private int nameId;
    
    public ObjectName() {
    }

    public ObjectName( int nameId ) {
        this.nameId = nameId;
    }

    public static ObjectName create( String name, EntityData ed ) {
        // Looks up the name without adding it, and registers it only if the lookup returns a
        // negative id.
        int id = ed.getStrings().getStringId(name, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(name, true);
        return new ObjectName(id);        
    }
    
    public static ComponentFilter<ObjectName> filter( String name, EntityData ed ) {
        // Because an unknown name gets registered here, building a filter for a name that no
        // entity has yet still adds that name to the string table.
        int id = ed.getStrings().getStringId(name, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(name, true);
        return Filters.fieldEquals(ObjectName.class, "nameId", id);        
    }
    
    public int getNameId() {
        return nameId;
    } 

    public String getName( EntityData ed ) {
        // An id of -1 yields null without a string-table lookup.
        if( nameId == -1 )
            return null;
            
        return ed.getStrings().getString(nameId);
    }   

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        // The exact-class check means a subclass instance never equals an ObjectName, even with
        // the same id.
        if( o == null || o.getClass() != getClass() )
            return false;
        ObjectName other = (ObjectName)o;
        return other.nameId == nameId; 
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(nameId);
    }
    
    @Override    
    public String toString() {
        return toString(null);
    }
    
    public String toString( EntityData ed ) {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass().getSimpleName());
        // With no EntityData the raw id is shown under "nameId"; otherwise the resolved text is
        // shown under "name".
        if( ed == null ) {
            helper.add("nameId", nameId);
        } else {
            helper.add("name", getName(ed));
        }
        return helper.toString();
    }    
}
