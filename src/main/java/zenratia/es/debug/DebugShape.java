package zenratia.es.debug;

import com.simsilica.es.EntityComponent;

/**
 *  Registered for the network in ClientComponents; no member is used yet.
 */
public class DebugShape implements EntityComponent {

    /**
     * Public and without arguments so the network serializer can create instances.
     */
    public DebugShape() {
    }
}
