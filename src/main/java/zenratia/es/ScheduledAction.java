/*
 * Scheduled action component that holds the time an action is due, the entity it applies to, and
 * the action name stored as a string-table id. The create overloads accept either a WorldTime,
 * reduced to its sim time, or a raw long, and they intern the action name. getAction and
 * toString(EntityData) turn the id back into the name.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

import zenratia.world.WorldTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Stores a yet-to-occur action to be performed on an
 *  entity at some future time.
 */
public class ScheduledAction implements EntityComponent, PersistentComponent {
    static Logger log = LoggerFactory.getLogger(ScheduledAction.class);

    private long atTime;
    private EntityId target;
    private int actionId;
 
    private ScheduledAction() {
    }
 
    public ScheduledAction( long atTime, EntityId target, int actionId ) {
        this.atTime = atTime;
        this.target = target;
        this.actionId = actionId;
    }
 
    public static ScheduledAction create( WorldTime atTime, EntityId target, String action, EntityData ed ) {
        // Stores only atTime.getSimTime(), so the WorldTime object itself is not kept.
        return create( atTime.getSimTime(), target, action, ed );
    }
    
    public static ScheduledAction create( long atTime, EntityId target, String action, EntityData ed ) {
        // The action name is looked up without adding it and registered only when that lookup
        // returns a negative id.
        int id = ed.getStrings().getStringId(action, false);
        if( id < 0 )
            id = ed.getStrings().getStringId(action, true);
        return new ScheduledAction( atTime, target, id );        
    }

    public long getAtTime() {
        return atTime;
    } 

    public EntityId getTarget() {
        return target;
    }
    
    public int getActionId() {
        return actionId;
    }

    public String getAction( EntityData ed ) {
        // This one isn't tolerant of missing strings
        return ed.getStrings().getString(actionId);
    }    
    
    @Override    
    public String toString() {
        return toString(null);
    }
    
    public String toString( EntityData ed ) {

        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("atTime", atTime)
                .add("target", target);
        
        // With an EntityData the entry is labelled "action" and shows the text; without one it is
        // labelled "actionId" and shows the number.
        if( ed != null ) {
            helper.add("action", ed.getStrings().getString(actionId));
        } else {
            helper.add("actionId", actionId);
        }
        
        return helper.toString();
    }
}
