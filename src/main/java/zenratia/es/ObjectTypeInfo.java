/*
 * Object type component whose only state is a type name stored as an indexed id in the EntityData
 * string table. create and typeFilter both intern the type name, so a component and a filter built
 * from the same name carry the same id. The filter matches on the "typeId" field. equals and
 * hashCode use only that id, getTypeName resolves it back to text, and toString(EntityData) prints
 * the name, or the raw id when no EntityData is given.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Provides basic typing information for an object entity.
 */
public class ObjectTypeInfo implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(ObjectTypeInfo.class);

    /**
     * Indexed so that typeFilter lookups by type id can use the field index.
     */
    @IndexedField
    private int typeId;
    
    public ObjectTypeInfo() {
    }

    public ObjectTypeInfo( int typeId ) {
        this.typeId = typeId;
    }

    public static ObjectTypeInfo create( String typeName, EntityData ed ) {
        int id = ed.getStrings().getStringId(typeName, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(typeName, true);
        return new ObjectTypeInfo(id);        
    }    

    public static ComponentFilter<ObjectTypeInfo> typeFilter( String typeName, EntityData ed ) {
        // The name is registered if absent, so filtering on a type that no object has yet still
        // adds it to the string table.
        int id = ed.getStrings().getStringId(typeName, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(typeName, true);
        return Filters.fieldEquals(ObjectTypeInfo.class, "typeId", id);
    }
    
    public int getTypeId() {
        return typeId;
    } 

    public String getTypeName( EntityData ed ) {
        // An id of -1 returns null rather than asking the string table.
        if( typeId == -1 )
            return null;
            
        return ed.getStrings().getString(typeId);
    }   

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        // Exact class comparison, so subclasses are never equal to this type.
        if( o == null || o.getClass() != getClass() )
            return false;
        ObjectTypeInfo other = (ObjectTypeInfo)o;
        return other.typeId == typeId; 
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(typeId);
    }

    @Override    
    public String toString() {
        return toString(null);
    }
    
    public String toString( EntityData ed ) {
        // Only the text is resolved; the field label stays "typeId" in both cases.
        String s = ( ed == null ? String.valueOf( typeId ) : getTypeName(ed) );
        
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", s)
                .toString();
    }    
}
