/*
 * Immutable component for a map line between two world positions, drawn with a named pattern. The
 * pattern name is stored as an id in the entity data's string table. Each end's world position is
 * turned into a tile id at construction, so filterTileId can find lines that touch a tile through
 * either indexed field. move keeps the pattern and recomputes both tile ids.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.TileId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Marks a position on the world map
 *  that is rendered as a line between two points.
 */
public class CustomMapLine implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(CustomMapLine.class);

    public final static int INDEX_TILE = 0;
    
    public final static int INDEX_SEDECTILE = 1;

    private Vec3d end1;
    private Vec3d end2;
    private int patternId;
    
    /**
     * tileId1 and tileId2 are derived from end1 and end2 in the constructor, which keeps them in
     * step with the ends.
     */
    @IndexedField
    private long tileId1;

    @IndexedField
    private long tileId2;

    /**
     * Private empty constructor leaves the ends null and every number at zero.
     */
    private CustomMapLine() {
    }

    public CustomMapLine( Vec3d end1, Vec3d end2, int patternId ) {
        this.end1 = end1;
        this.end2 = end2;
        this.patternId = patternId;
        this.tileId1 = TileId.fromWorld(end1).getId();
        this.tileId2 = TileId.fromWorld(end2).getId();
    }
    
    public static CustomMapLine create( Vec3d end1, Vec3d end2, String pattern, EntityData ed ) {
        // Looks the pattern up first without adding it. Only a negative result causes the name to
        // be added to the string table, so an existing name reuses its id.
        int id = ed.getStrings().getStringId(pattern, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(pattern, true);
        }
        return new CustomMapLine(end1, end2, id);
    }

    public static ComponentFilter<CustomMapLine> filterTileId( long tileId ) {
        ComponentFilter<CustomMapLine> filter1 = Filters.fieldEquals(CustomMapLine.class, "tileId1", tileId);
        ComponentFilter<CustomMapLine> filter2 = Filters.fieldEquals(CustomMapLine.class, "tileId2", tileId);
        // A line whose two ends fall in the same tile matches through both fields but is one
        // component.
        return Filters.or(CustomMapLine.class, filter1, filter2);
    }

    public CustomMapLine move( Vec3d end1, Vec3d end2 ) {
        return new CustomMapLine( end1, end2, patternId );
    }

    public Vec3d getEnd1() {
        return end1;
    }

    public Vec3d getEnd2() {
        return end2;
    }
    
    public int getPatternId() {
        return patternId;
    }

    /**
     * An id of -1 means no pattern and gives null. Any other id is resolved through the string
     * table.
     */
    public String getPatternName( EntityData ed ) {
        if( patternId == -1 )
            return null;
        return ed.getStrings().getString(patternId);
    } 

    @Override
    public String toString() {
        return toString(null);
    }
    
    /**
     * Prints the raw id when no EntityData is given, and otherwise the resolved name, which may be
     * null.
     */
    public String toString( EntityData ed ) {
        String s = ed == null ? String.valueOf(patternId) : getPatternName(ed);
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("end1", end1)
                    .add("end2", end2)
                    .add("patternId", s)
                    .toString();
    } 
}
