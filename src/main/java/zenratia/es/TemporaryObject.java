package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Marker tag for objects that should be automatically
 *  removed after some period of time.
 */
public class TemporaryObject implements EntityComponent, PersistentComponent {
 
    /**
     * No fields; the component's presence alone marks the entity.
     */
    static Logger log = LoggerFactory.getLogger(TemporaryObject.class);
    
    
    public TemporaryObject() {
    }

}
