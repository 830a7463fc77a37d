package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;

/**
 *  The thrust and steering asked of a vehicle: thrust is the speed along
 *  the vehicle's facing, turn the turn rate about the up axis in radians
 *  per second.  Applied by VehicleDriver.
 */
public class VehicleInput implements EntityComponent {

    private double thrust;
    /**
     * For example, Math.PI turns the vehicle half a circle each second.
     */
    private double turn;

    /**
     * For the serializer. Thrust and turn are both 0, so the vehicle neither moves nor turns.
     */
    public VehicleInput() {
    }

    public VehicleInput( double thrust, double turn ) {
        this.thrust = thrust;
        this.turn = turn;
    }

    public double getThrust() {
        return thrust;
    }

    public double getTurn() {
        return turn;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("thrust", thrust)
                .add("turn", turn)
                .toString();
    }
}
