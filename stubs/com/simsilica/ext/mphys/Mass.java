// Stand-in for the physics extension's Mass component (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 *  The mass of an entity's body.
 */
public class Mass implements EntityComponent, PersistentComponent {

    private double mass;

    public Mass() {
    }

    public Mass( double mass ) {
        this.mass = mass;
    }

    public double getMass() {
        return mass;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        Mass other = (Mass)o;
        return Double.compare(other.mass, mass) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mass);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("mass", mass)
                .toString();
    }
}
