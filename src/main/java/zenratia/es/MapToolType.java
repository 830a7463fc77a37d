/*
 * Map tool type component that pairs a tool type name and an icon name, each stored as an int id
 * in the EntityData string table. create interns both strings, and getTypeName, getIconName and
 * toString(EntityData) map the ids back to text. When no EntityData is passed, the raw ids are
 * printed instead.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapToolType implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(MapToolType.class);

    private int typeId;
    private int iconId;
    
    private MapToolType() {
    }

    public MapToolType( int typeId, int iconId ) {
        this.typeId = typeId;
        this.iconId = iconId;
    }
 
    public static MapToolType create( String type, String icon, EntityData ed ) {
        // Each string is first looked up without being added and is registered only when that
        // lookup returns a negative id; type and icon are interned separately and may end up with
        // the same id if they are the same text.
        int id = ed.getStrings().getStringId(type, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(type, true);
            
        int iconId = ed.getStrings().getStringId(icon, false);
        if( iconId < 0 )
            iconId = ed.getStrings().getStringId(icon, true);
 
        return new MapToolType( id, iconId );
    }

    public int getIconId() {
        return iconId;
    }

    public String getIconName( EntityData ed ) {
        // An icon id of -1 gives null rather than a string-table lookup.
        if( iconId == -1 )
            return null;
            
        return ed.getStrings().getString(iconId);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName( EntityData ed ) {
        if( typeId == -1 )
            return null;
            
        return ed.getStrings().getString(typeId);
    }

    @Override    
    public String toString() {
        return toString(null);
    }
    
    public String toString( EntityData ed ) {

        // Each label shows the name when ed is given and the numeric id when it is null.
        String typeName = ( ed == null ? String.valueOf( typeId ) : getTypeName(ed) );
        String iconName = ( ed == null ? String.valueOf( iconId ) : getIconName(ed) );
        
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", typeName)
                .add("iconId", iconName)
                .toString();
    }
}
