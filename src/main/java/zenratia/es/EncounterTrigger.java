/*
 * Immutable component linking an encounter entity to a zone id, with a temporary or durable type.
 * The static filters select triggers by zone or by type, and neither field is indexed. Equality
 * and hash use only the encounter and the zone, so two triggers that differ only in type are
 * equal.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Associates an encounter with a zone.
 */
public class EncounterTrigger implements EntityComponent, PersistentComponent {
       
    static Logger log = LoggerFactory.getLogger(EncounterTrigger.class);

    /**
     * Values for the type field, narrowed to a byte when stored.
     */
    public final static int TYPE_TEMPORARY = 0;
    
    public final static int TYPE_DURABLE = 1;
    
    private long zoneId;
    private EntityId encounterId;
    
    private byte type;
      
    /**
     * Public empty constructor leaves encounterId null and zoneId and type at zero.
     */
    public EncounterTrigger() {
    }

    public EncounterTrigger( EntityId encounterId, long zoneId, int type ) {
        this.encounterId = encounterId;
        this.zoneId = zoneId;
        this.type = (byte)type;
    }

    public static ComponentFilter<EncounterTrigger> zoneFilter( long zoneId ) {
        return Filters.fieldEquals(EncounterTrigger.class, "zoneId", zoneId);
    } 

    public static ComponentFilter<EncounterTrigger> typeFilter( int type ) {
        // Casts to byte so the filter value has the same type as the stored field.
        return Filters.fieldEquals(EncounterTrigger.class, "type", (byte)type);
    } 

    public long getZoneId() {
        return zoneId;    
    }

    public EntityId getEncounterId() {
        return encounterId;    
    }
    
    public int getType() {
        return type;
    }
        
    /**
     * Hashes the same two fields that equals compares, so type plays no part in either.
     */
    @Override
    public int hashCode() {
        return Objects.hash(encounterId, zoneId);
    } 

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        EncounterTrigger other = (EncounterTrigger)o;
        if( this.zoneId != other.zoneId )
            return false;        
        if( !Objects.equals(this.encounterId, other.encounterId) ) 
            return false;
        return true;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("encounterId", encounterId)
                    .add("zoneId", zoneId)
                    .add("type", type)
                    .toString();
    } 
}
