/*
 * Immutable directed link from a source entity to a target entity, carrying a level, a type and
 * the world time of the last change. Source and target are indexed, so the static filters can find
 * links by one end, by either end, or by an exact source-target pair. Changes go through
 * updateLevel, which returns a new instance with the same two ends.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;

import zenratia.world.WorldTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A link between two characters that records how
 *  one character feels about another character.
 */
public class CharacterRelationship implements EntityComponent, PersistentComponent {
    
    static Logger log = LoggerFactory.getLogger(CharacterRelationship.class);

    @IndexedField
    private EntityId source;
    
    @IndexedField
    private EntityId target;
    
    /**
     * Stored as a byte, so level and type passed to the constructor keep only their low eight
     * bits. For example, a level of 200 reads back from getLevel as -56.
     */
    private byte level;    
    
    private byte type;  
    
    /**
     * Kept as raw total game seconds and turned back into a WorldTime only when it is read.
     */
    private double updatedTime;
      
    private CharacterRelationship() {
    }

    public CharacterRelationship( EntityId source, EntityId target, int level, int type, double updatedTime ) {
        this.source = source;
        this.target = target;
        this.level = (byte)level;
        this.type = (byte)type;
        this.updatedTime = updatedTime;
    }

    /**
     * Converts the WorldTime to total game seconds and delegates to the primary constructor.
     */
    public CharacterRelationship( EntityId source, EntityId target, int level, int type, WorldTime updatedTime ) {
        this(source, target, level, type, updatedTime.getTotalGameSeconds());
    }

    public static ComponentFilter<CharacterRelationship> sourceFilter( EntityId source ) {
        return Filters.fieldEquals(CharacterRelationship.class, "source", source);
    }

    public static ComponentFilter<CharacterRelationship> targetFilter( EntityId target ) {
        return Filters.fieldEquals(CharacterRelationship.class, "target", target);
    }

    /**
     * Matches links where the entity is at either end, so both outgoing and incoming relationships
     * come back.
     */
    public static ComponentFilter<CharacterRelationship> connectionFilter( EntityId sourceOrTarget ) {
        return Filters.or(CharacterRelationship.class, sourceFilter(sourceOrTarget), targetFilter(sourceOrTarget));
    }

    public static ComponentFilter<CharacterRelationship> linkFilter( EntityId source, EntityId target ) {
        return Filters.and(CharacterRelationship.class, sourceFilter(source), targetFilter(target));
    }
    
    /**
     * Replaces level, type and time together. Source and target carry over unchanged.
     */
    public CharacterRelationship updateLevel( int level, int type, WorldTime updatedTime ) {
        return new CharacterRelationship(source, target, level, type, updatedTime);
    }

    public EntityId getSource() {
        return source;
    }

    public EntityId getTarget() {
        return target;
    }
    
    /**
     * Compares numeric ids rather than using equals. Returns the other end of the link, or null
     * when start is at neither end. Target is checked first, so for a self-link the source is
     * returned.
     */
    public EntityId getAdjacent( EntityId start ) {
        if( start.getId() == target.getId() )
            return source;
        if( start.getId() == source.getId() )
            return target;
        return null;
    }

    public int getLevel() {
        return level;
    }
    
    public int getType() {
        return type;
    }
    
    /**
     * Builds a new WorldTime from the stored seconds on every call.
     */
    public WorldTime getUpdatedTime() {
        return new WorldTime(updatedTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("source", source)
                    .add("target", target)
                    .add("level", level)
                    .add("type", type)
                    .add("updatedTime", getUpdatedTime())
                    .toString();
    }
}
