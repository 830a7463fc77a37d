/*
 * Structure component that records a factory name as a string-table id, a block data id, a tile id
 * and an optional parent entity. The block data and tile ids are stored as raw longs and rebuilt
 * into BlockDataId and TileId objects by the getters. tileFilter and parentFilter select
 * structures by tile or by parent. getFactory and toString(EntityData) resolve the factory id back
 * to text.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mworld.BlockDataId;
import com.simsilica.mworld.TileId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructureInfo implements EntityComponent, PersistentComponent {
 
    static Logger log = LoggerFactory.getLogger(StructureInfo.class);

    private int factoryId;
    /**
     * Kept as a raw long; getBlockDataId rebuilds the wrapper from it on each call.
     */
    private long blockDataId;
    
    /**
     * Indexed so that tileFilter lookups can use the field index; parent is not indexed.
     */
    @IndexedField
    private long tileId;
    
    private EntityId parent;
    
    protected StructureInfo() {
    }
 
    public StructureInfo( int factoryId, BlockDataId blockDataId, TileId tileId, EntityId parent ) {
        this.factoryId = factoryId;
        // Both ids are unwrapped with getId(), so the BlockDataId and TileId arguments must not be
        // null.
        this.blockDataId = blockDataId.getId();
        this.tileId = tileId.getId();
        this.parent = parent;
    }
 
    public static StructureInfo create( String factory, BlockDataId blockDataId, TileId tileId, EntityId parent, EntityData ed ) {
        // The factory name is looked up without adding it and registered only when that lookup
        // returns a negative id.
        int id = ed.getStrings().getStringId(factory, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(factory, true); 
 
        return new StructureInfo( id, blockDataId, tileId, parent ); 
    }
    
    public static ComponentFilter<StructureInfo> tileFilter( TileId tileId ) {
        // Compares against the tile's raw long id, since that is the form stored in the field.
        ComponentFilter<StructureInfo> filter = Filters.fieldEquals(StructureInfo.class, "tileId", tileId.getId());
        return filter;
    }  

    public static ComponentFilter<StructureInfo> parentFilter( EntityId parent ) {
        // Matches the parent entity id exactly; a null parent matches structures that have no
        // parent.
        ComponentFilter<StructureInfo> filter = Filters.fieldEquals(StructureInfo.class, "parent", parent);
        return filter;
    }  
    
    public int getFactoryId() {
        return factoryId;
    }

    public String getFactory( EntityData ed ) {
        // An id of -1 gives null without a string-table lookup.
        if( factoryId == -1 )
            return null;
            
        return ed.getStrings().getString(factoryId);
    }

    public BlockDataId getBlockDataId() {
        // Returns a new BlockDataId built from the stored long on each call.
        return new BlockDataId(blockDataId);
    }

    public TileId getTileId() {
        return new TileId(tileId);
    }    

    public EntityId getParent() {
        return parent;
    } 

    @Override    
    public String toString() {
        return toString(null);
    }
    
    public String toString( EntityData ed ) {

        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass().getSimpleName());
        // Without an EntityData the numeric factory id is shown; with one, the resolved factory
        // name is shown under "factory".
        if( ed == null ) {
            helper.add("factoryId", factoryId);
        } else {
            helper.add("factory", getFactory(ed));
        }
        helper.add("blockDataId", blockDataId);
        helper.add("tileId", tileId);
        helper.add("parent", parent);
        return helper.toString();

    }
}
