// Stand-in for the block physics extension's SphereFactory (written from this project's callers; not the maker's library).
package com.simsilica.ext.mblock;

import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.SpherePart;

/**
 *  Makes a sphere shape whose radius is the scale, whatever the name.
 */
public class SphereFactory implements ShapeFactory<MBlockShape> {

    public SphereFactory() {
    }

    @Override
    public MBlockShape createShape( String name, double scale, Mass mass ) {
        return new MBlockShape(new SpherePart(scale));
    }
}
