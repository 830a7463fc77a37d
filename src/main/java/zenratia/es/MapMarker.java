/*
 * Map marker component that records an optional owner entity, a marker type stored as a
 * string-table id, a size, and the id of the tile containing a world position. The static create
 * methods turn a type name and a position into those stored ids, registering the name in the
 * EntityData string table when it is new. getTypeName and toString(EntityData) turn the id back
 * into text. There are no setters, so changeSize returns a new marker to be set on the entity in
 * place of this one.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.TileId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapMarker implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(MapMarker.class);
 
    private EntityId owner;
    private int typeId;
    private int size;    
    
    /**
     * Indexed so that markers can be looked up by tile; it holds the raw tile id, not a TileId
     * object.
     */
    @IndexedField
    private long tileId;
    
    private MapMarker() {
    }
 
    public MapMarker( EntityId owner, int typeId, int size, long tileId ) {
        this.owner = owner;
        this.typeId = typeId;
        this.size = size;
        this.tileId = tileId;
    }
 
    public static MapMarker create( String type, int size, Vec3d pos, EntityData ed ) {

        // Convenience overload for a marker that belongs to no entity; the owner is stored as
        // null.
        return create( null, type, size, pos, ed ); 
    } 
        
    public static MapMarker create( EntityId owner, String type, int size, Vec3d pos, EntityData ed ) {

        // Looks the name up without adding it first, and only on a negative result asks again with
        // the add flag set, so a type name seen for the first time is registered and gets its own
        // id.
        int id = ed.getStrings().getStringId(type, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(type, true);
        
        // Only the tile containing pos is kept, so two positions inside the same tile give markers
        // with the same tileId.
        TileId tile = TileId.fromWorld(pos);        
        return new MapMarker( owner, id, size, tile.getId() );
    }

    public MapMarker changeSize( int size ) {
        // Copies owner, type and tile unchanged and swaps in only the new size.
        return new MapMarker( owner, typeId, size, tileId );
    }
    
    public EntityId getOwner() {
        return owner;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName( EntityData ed ) {
        // An id of -1 gives null without asking the string table.
        if( typeId == -1 )
            return null;
            
        return ed.getStrings().getString(typeId);
    }

    public int getSize() {
        return size;
    }

    public long getTileId() {
        return tileId;
    }

    @Override    
    public String toString() {
        return toString(null);
    }
    
    public String toString( EntityData ed ) {

        // Without an EntityData the raw numeric id is printed under the "typeId" label; with one,
        // the looked-up name is printed under the same label.
        String s = ( ed == null ? String.valueOf( typeId ) : getTypeName(ed) );
        
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("owner", owner)
                .add("typeId", s)
                .add("size", size)
                .add("tileId", tileId)
                .toString();
    }
}
