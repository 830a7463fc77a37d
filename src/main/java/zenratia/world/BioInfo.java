package zenratia.world;

import com.google.common.base.MoreObjects;

/**
 *  A reusable climate sample at one point of the world, filled by
 *  WorldFractal.getBioInfo().  Each value runs from 0 to 1.
 */
public class BioInfo {

    /** 0 is coldest, 1 hottest; at or below 0.2857 the ground is frozen. */
    public double temperature;

    /** 0 is dry, 1 wet. */
    public double precipitation;

    /** How much plant growth the climate supports, 0 for none. */
    public double vegetationLevel;

    /** Nutrients in the soil, 0 for none. */
    public double soilQuality;

    /**
     * The fields are public and mutable. A reused instance holds only the last sample, so copy
     * values out before sampling again.
     */
    public BioInfo() {
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("temperature", temperature)
                .add("precipitation", precipitation)
                .add("vegetationLevel", vegetationLevel)
                .add("soilQuality", soilQuality)
                .toString();
    }
}
