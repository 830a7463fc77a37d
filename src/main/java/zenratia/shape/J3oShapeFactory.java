package zenratia.shape;

import com.simsilica.ext.mblock.SphereFactory;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mblock.phys.MBlockShape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Creates collision shapes for "j3o" shape names.  The shape name, mass, and
 *  half of the scale are passed on to a SphereFactory.
 */
public class J3oShapeFactory implements ShapeFactory<MBlockShape> {

    static Logger log = LoggerFactory.getLogger(J3oShapeFactory.class);

    private SphereFactory delegate = new SphereFactory();

    @Override
    public MBlockShape createShape( String shapeName, double scale, Mass mass ) {

        // Null means this factory does not handle the name, so only "j3o" types are claimed.
        ShapeName name = ShapeName.parse(shapeName);
        if( !"j3o".equals(name.getType()) ) {
            return null;
        }

        // The full original name is passed on, not the parsed one. A scale of 2.0 becomes 1.0.
        return delegate.createShape(shapeName, scale*0.5, mass);
    }
}
