package zenratia.world;

import com.simsilica.fractal.PerlinNoise;
import com.simsilica.fractal.Sampler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The world's terrain and climate for one seed, built from a few octaves of
 *  Perlin noise.  Elevations are relative to sea level: continents and seas a few
 *  thousand units across, from about -100 under the sea to about +150 on land.
 *  The same seed always gives the same world.
 */
public class WorldFractal {

    static Logger log = LoggerFactory.getLogger(WorldFractal.class);

    /** The water surface of the sea; this world has no lakes. */
    public static final double SEA_LEVEL = 0;

    private static final double INV_SQRT2 = 1 / Math.sqrt(2);

    // Elevation: continent-sized features, land higher than the sea is deep
    private static final double CONTINENT_SCALE = 4096;
    private static final int ELEVATION_OCTAVES = 5;
    private static final double LAND_HEIGHT = 250;
    private static final double SEA_DEPTH = 170;

    // Climate
    private static final double CLIMATE_SCALE = 2048;
    private static final double SOIL_SCALE = 512;
    /** Distance from the equator (z = 0) at which the climate is polar. */
    private static final double POLE_DISTANCE = 32768;
    /** Height above sea level that cools by the whole temperature range. */
    private static final double COOLING_HEIGHT = 800;

    private long seed;
    private Sampler elevationNoise;
    private Sampler temperatureNoise;
    private Sampler precipitationNoise;
    private Sampler soilNoise;

    public WorldFractal( long seed ) {
        this.seed = seed;
        this.elevationNoise = new PerlinNoise(seed);
        // Each field uses its own seed offset, so temperature, rain and soil do not follow the
        // elevation pattern.
        this.temperatureNoise = new PerlinNoise(seed + 1);
        this.precipitationNoise = new PerlinNoise(seed + 2);
        this.soilNoise = new PerlinNoise(seed + 3);
    }

    /**
     *  Returns the ground height at x, z relative to sea level: at or below 0 is under water.
     */
    public double getEstimatedElevation( double x, double z ) {
        double n = octaves(elevationNoise, x, z, CONTINENT_SCALE, ELEVATION_OCTAVES);
        // Positive noise is scaled more than negative, so land rises higher than the sea floor
        // falls: n = 0.2 gives 50, n = -0.2 gives -34.
        return n < 0 ? n * SEA_DEPTH : n * LAND_HEIGHT;
    }

    /**
     *  Returns the height of the water surface at the point.  The only water is the sea,
     *  so this is sea level everywhere; ground above it is land.
     */
    public double getWaterLevel( double x, double y, double z ) {
        return SEA_LEVEL;
    }

    /**
     *  Fills store (or a new BioInfo when null) with the climate at the point and returns it.
     *  Temperature falls toward the poles (large |z|) and with height above sea level;
     *  vegetation needs both rain and warmth.
     */
    public BioInfo getBioInfo( double x, double y, double z, BioInfo store ) {
        if( store == null ) {
            store = new BioInfo();
        }
        // Clamped so that points beyond POLE_DISTANCE stay fully polar.
        double latitude = Math.min(1, Math.abs(z) / POLE_DISTANCE);
        double height = Math.max(0, y - SEA_LEVEL) / COOLING_HEIGHT;
        // Ground below sea level adds no warmth. Example before noise: z = 16384 and y = 200 give
        // latitude 0.5, height 0.25 and t = 0.8 - 0.35 - 0.25 = 0.2.
        double t = 0.8 - 0.7 * latitude - height;
        t += 0.15 * octaves(temperatureNoise, x, z, CLIMATE_SCALE, 2);
        store.temperature = clamp(t);

        store.precipitation = clamp(0.5 + 0.8 * octaves(precipitationNoise, x, z, CLIMATE_SCALE, 3));

        // Warmth is 0 at a temperature of 0.2 or below and 1 from 0.5 up. Precipitation at or
        // below 0.3 gives no vegetation. Example: temperature 0.35 and precipitation 0.7 give 0.4
        // * 1.5 * 0.5 = 0.3.
        double warmth = clamp((store.temperature - 0.2) / 0.3);
        store.vegetationLevel = clamp((store.precipitation - 0.3) * 1.5 * warmth);

        store.soilQuality = clamp(0.5 + 0.8 * octaves(soilNoise, x, z, SOIL_SCALE, 2));
        return store;
    }

    /**
     *  Sums octaves of the noise, each half the size and half the weight of the one
     *  before, scaled to about -1..1.  Each octave samples its own y slice so that
     *  lattice points (where Perlin noise is 0) do not line up.
     */
    private static double octaves( Sampler noise, double x, double z, double scale, int count ) {
        double sum = 0;
        double total = 0;
        double weight = 1;
        double frequency = 1 / scale;
        for( int i = 0; i < count; i++ ) {
            sum += noise.getSample(x * frequency, 0.31 + i * 0.17, z * frequency) * weight;
            total += weight;
            weight *= 0.5;
            frequency *= 2;
        }
        // Dividing by the weight total keeps the range the same for any octave count; with 5
        // octaves the total is 1.9375.
        return sum / (total * INV_SQRT2);
    }

    private static double clamp( double v ) {
        return Math.max(0, Math.min(1, v));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[seed=" + seed + "]";
    }
}
