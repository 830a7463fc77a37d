/*
 * Stores the type as an id into the EntityData string table, so equals and hashCode compare two
 * ints, and the name is read back through an EntityData. create adds a name to the table only when
 * the lookup misses. changeLevel returns a new component with the same type and a different level.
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
 *  The species of an agent, as an interned type name, and its activation
 *  level: 0 = active (driven by the AgentSystem), 2 = passive.
 */
public class AgentType implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(AgentType.class);

    /**
     * An EntityData string id: getTypeName treats -1 as no name, and the no-argument constructor
     * leaves it at 0.
     */
    private int typeId;

    /**
     * Indexed so levelFilter queries can use the index.
     */
    @IndexedField
    private int level;

    public AgentType() {
    }

    public AgentType( int typeId, int level ) {
        this.typeId = typeId;
        this.level = level;
    }

    public static AgentType create( String typeName, int level, EntityData ed ) {
        // The name is looked up first without being added; a negative id means it is not yet
        // stored, so the second call adds it.
        int id = ed.getStrings().getStringId(typeName, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(typeName, true);
        return new AgentType(id, level);
    }

    public static ComponentFilter<AgentType> levelFilter( int level ) {
        // The text "level" must match the field name, so renaming the field breaks this filter.
        return Filters.fieldEquals(AgentType.class, "level", level);
    }

    public AgentType changeLevel( int level ) {
        return new AgentType(typeId, level);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName( EntityData ed ) {
        if( typeId == -1 )
            return null;

        return ed.getStrings().getString(typeId);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        AgentType other = (AgentType)o;
        // The level is part of equality, so the same type at level 0 and at level 2 compares
        // unequal.
        return other.typeId == typeId && other.level == level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeId, level);
    }

    @Override
    public String toString() {
        return toString(null);
    }

    public String toString( EntityData ed ) {
        // Without an EntityData the raw id is shown, for example "7" instead of the type name.
        String s = ( ed == null ? String.valueOf( typeId ) : getTypeName(ed) );

        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", s)
                .add("level", level)
                .toString();
    }
}
