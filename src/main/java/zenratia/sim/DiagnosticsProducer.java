package zenratia.sim;

import com.simsilica.es.EntityId;

import java.util.List;

/**
 *  A system that can describe its state, overall and for one entity.
 */
public interface DiagnosticsProducer {

    /**
     * Text describing the state of the whole system.
     */
    public String getDiagnostics();

    /**
     * Describes only the given entity.
     */
    public List<String> getDiagnostics( EntityId entityId );
}
