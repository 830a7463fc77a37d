package zenratia.shape;

import com.simsilica.crig.AttachmentPoint;
import com.simsilica.crig.CharacterRig;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.Group;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.SpherePart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Creates character rigs for "&lt;name&gt;.rig" shape names.  The rig art is not part of
 *  the project, so every name gives the same blank placeholder rig: a group holding a
 *  sphere of half the scale, with the actions Idle, Walk, Jog and Run and the attachment
 *  points "hand.R", "hand.L" and "head".
 */
public class RigShapeFactory implements ShapeFactory<MBlockShape> {

    static Logger log = LoggerFactory.getLogger(RigShapeFactory.class);

    public RigShapeFactory() {
    }

    @Override
    public MBlockShape createShape( String shapeName, double scale, Mass mass ) {
        ShapeName name = ShapeName.parse(shapeName);
        // Only ".rig" names are handled; null lets another factory try the name.
        if( !"rig".equals(name.getType()) ) {
            return null;
        }
        // The body is a Group so that AttachmentSystem hangs parts on it instead of
        // morphing the body into a plain holder shape, which would lose the rig.
        Group body = new Group(shapeName);
        body.addChild(new SpherePart(scale * 0.5));
        // Offsets scale with the rig. At scale 1, hand.R sits at (-0.4, 0, 0.1), hand.L mirrors it
        // at +x and head is 0.4 up. Every point keeps the identity rotation.
        return new CharacterRig(body,
                                new String[] { "Idle", "Walk", "Jog", "Run" },
                                new AttachmentPoint("hand.R", new Vec3d(-0.4 * scale, 0, 0.1 * scale), new Quatd()),
                                new AttachmentPoint("hand.L", new Vec3d(0.4 * scale, 0, 0.1 * scale), new Quatd()),
                                new AttachmentPoint("head", new Vec3d(0, 0.4 * scale, 0), new Quatd()));
    }
}
