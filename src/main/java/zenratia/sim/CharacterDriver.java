package zenratia.sim;

import com.simsilica.es.EntityId;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;

/**
 *  A body driver that is told each time an attachment's part is built,
 *  rebuilt or released, keyed by attachment-point name.
 */
public interface CharacterDriver extends ControlDriver<EntityId, MBlockShape> {

    /**
     * attachment.getPart() is null on release; attachmentName is null for an unnamed point.
     */
    public void updateAttachment( String attachmentName, BodyAttachment attachment );
}
