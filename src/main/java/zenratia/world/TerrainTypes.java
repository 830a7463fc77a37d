package zenratia.world;

/**
 *  Encodes and decodes the packed terrain type of a TerrainImage cell.
 *
 *  Bit layout of the int:
 *  <pre>
 *  bits  0-15  base ground type (a block type index)
 *  bits 16-17  foliage level, 0-3
 *  bits 18-19  wetness level, 0-3
 *  bit     20  frozen flag
 *  </pre>
 */
public final class TerrainTypes {

    private static final int BASE_MASK = 0xffff;
    private static final int FOLIAGE_SHIFT = 16;
    private static final int WETNESS_SHIFT = 18;
    private static final int LEVEL_MASK = 0x3;
    private static final int FROZEN_BIT = 1 << 20;

    private TerrainTypes() {
    }

    /**
     *  Packs the values into one terrain type.  Each value is masked to its bits.
     */
    public static int pack( int baseType, int foliage, int wetness, boolean frozen ) {
        // Values out of range wrap without error: a foliage of 5 is stored as 1. Example: pack(5,
        // 2, 1, true) is 5 | 0x20000 | 0x40000 | 0x100000 = 0x160005.
        int result = baseType & BASE_MASK;
        result |= (foliage & LEVEL_MASK) << FOLIAGE_SHIFT;
        result |= (wetness & LEVEL_MASK) << WETNESS_SHIFT;
        if( frozen ) {
            result |= FROZEN_BIT;
        }
        return result;
    }

    public static int getBaseType( int type ) {
        return type & BASE_MASK;
    }

    public static int getFoliageLevel( int type ) {
        // pack never sets bits above 20, so the sign-extending >> cannot leak into the result.
        return (type >> FOLIAGE_SHIFT) & LEVEL_MASK;
    }

    public static int getWetnessLevel( int type ) {
        return (type >> WETNESS_SHIFT) & LEVEL_MASK;
    }

    public static boolean isFrozen( int type ) {
        return (type & FROZEN_BIT) != 0;
    }
}
