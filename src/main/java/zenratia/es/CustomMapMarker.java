/*
 * Immutable component for a custom icon on the world map, with a display size and a pin size. The
 * icon name is kept as a string-table id, and the position is kept only as an indexed tile id, so
 * the exact world position is not retained. changePosition recomputes the tile, and the size
 * changers copy every other field.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.TileId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Marks a custom position on the world map.
 */
public class CustomMapMarker implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(CustomMapMarker.class);

    private int iconId;
    private int size;
    private int pinSize;
    
    @IndexedField
    private long tileId;

    private CustomMapMarker() {
    }

    /**
     * Takes an icon id and a tile id that are already resolved. create is the path that starts
     * from an icon name and a world position.
     */
    public CustomMapMarker( int iconId, int size, int pinSize, long tileId ) {
        this.iconId = iconId;
        this.size = size;
        this.pinSize = pinSize;
        this.tileId = tileId;
    } 

    /**
     * Resolves the icon name through the string table. A lookup without adding comes first, and
     * only a negative id leads to a second call that adds the name.
     */
    public static CustomMapMarker create( String icon, int size, int pinSize, Vec3d pos, EntityData ed ) {
        int id = ed.getStrings().getStringId(icon, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(icon, true);
        }
        // Only the tile id of pos is stored, so positions within the same tile give equal tile
        // ids.
        TileId tileId = TileId.fromWorld(pos);
        return new CustomMapMarker(id, size, pinSize, tileId.getId());
    }

    public CustomMapMarker changePosition( Vec3d pos ) {
        TileId tileId = TileId.fromWorld(pos);
        return new CustomMapMarker(iconId, size, pinSize, tileId.getId());
    }

    public CustomMapMarker changeSize( int size ) {
        return new CustomMapMarker(iconId, size, pinSize, tileId);
    }

    public CustomMapMarker changePinSize( int pinSize ) {
        return new CustomMapMarker(iconId, size, pinSize, tileId);
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * An id of -1 means no icon and gives null. Any other id is resolved through the string table.
     */
    public String getIconName( EntityData ed ) {
        if( iconId == -1 )
            return null;
        return ed.getStrings().getString(iconId);
    } 

    public int getSize() {
        return size;
    }

    public int getPinSize() {
        return pinSize;
    }

    public long getTileId() {
        return tileId;
    }

    @Override
    public String toString() {
        return toString(null);
    }
    
    /**
     * Prints the raw icon id when no EntityData is given, and otherwise the resolved name.
     */
    public String toString( EntityData ed ) {
        String s = ed == null ? String.valueOf(iconId) : getIconName(ed);
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("iconId", s)
                    .add("size", size)
                    .add("pinSize", pinSize)
                    .add("tileId", tileId)
                    .toString();
    } 
}
