package zenratia.sim;

import com.simsilica.es.EntityId;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.Part;
import com.simsilica.mphys.RigidBody;

/**
 *  A read-only view of one attachment, as AttachmentSystem gives it to
 *  the drivers of the parent body.
 */
public interface BodyAttachment {

    /**
     * The entity of the body this attachment hangs on.
     */
    public EntityId getParent();

    /**
     * The entity that is attached.
     */
    public EntityId getAttachment();

    /**
     * The attachment-point name, null when the attachment is not on a named point.
     */
    public String getAttachmentName();

    public RigidBody<EntityId, MBlockShape> getBody();

    /**
     * The attached part, null once the attachment has been released.
     */
    public Part getPart();
}
