package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Makes an entity a kinematic child of the parent's body, optionally on
 *  a named attachment point of the parent's rig, at a local offset and rotation.
 */
public class AttachedTo implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(AttachedTo.class);

    /**
     * AttachmentSystem filters on this field by the name "parent".
     */
    @IndexedField
    private EntityId parent;
    /**
     * -1 means no attachment point. Other values are string ids in the EntityData string table.
     */
    private int attachmentId;
    private Vec3d offset;
    private Quatd rotation;

    /**
     * For the serializer. All fields stay at their defaults, so attachmentId is 0 here, not -1.
     */
    public AttachedTo() {
    }

    public AttachedTo( EntityId parent, int attachmentId, Vec3d offset, Quatd rotation ) {
        this.parent = parent;
        this.attachmentId = attachmentId;
        this.offset = offset;
        this.rotation = rotation;
    }

    /**
     * Reuses an existing string id for the attachment name and only interns it when it is not
     * yet known. A null name means no attachment point (-1).
     */
    public static AttachedTo create( EntityId parent, String attachmentName,
                                     Vec3d offset, Quatd rotation, EntityData ed ) {
        // Stays -1 when no name is given.
        int id = -1;
        if( attachmentName != null ) {
            id = ed.getStrings().getStringId(attachmentName, false);
            if( id < 0 )
                id = ed.getStrings().getStringId(attachmentName, true);
        }
        return new AttachedTo(parent, id, offset, rotation);
    }

    public EntityId getParent() {
        return parent;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    /**
     * Null when there is no attachment point.
     */
    public String getAttachmentName( EntityData ed ) {
        if( attachmentId == -1 )
            return null;
        return ed.getStrings().getString(attachmentId);
    }

    public Vec3d getOffset() {
        return offset;
    }

    public Quatd getRotation() {
        return rotation;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        AttachedTo other = (AttachedTo)o;
        // Offset and rotation take part in equality, so moving the attachment gives a different
        // component value. Objects.equals lets any field be null.
        return Objects.equals(parent, other.parent)
                && attachmentId == other.attachmentId
                && Objects.equals(offset, other.offset)
                && Objects.equals(rotation, other.rotation);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, as the hashCode contract requires.
        return Objects.hash(parent, attachmentId, offset, rotation);
    }

    @Override
    public String toString() {
        return toString(null);
    }

    /**
     * Without EntityData the raw attachment id is printed instead of its name.
     */
    public String toString( EntityData ed ) {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass().getSimpleName());
        helper.add("parent", parent);
        if( ed == null ) {
            helper.add("attachmentId", attachmentId);
        } else {
            // A missing attachment point prints as null.
            helper.add("attachmentName", getAttachmentName(ed));
        }
        return helper.add("offset", offset)
                .add("rotation", rotation)
                .toString();
    }
}
