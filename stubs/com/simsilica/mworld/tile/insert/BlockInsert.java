// Stand-in for the world library's BlockInsert (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile.insert;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.BlockDataId;

/**
 *  A piece of block data placed into the world at a location, with the
 *  id of the object (entity) it belongs to.
 */
public class BlockInsert {

    public Vec3i world;
    public BlockDataId blockDataId;
    public int carveFlags;
    public int xSize;
    public int ySize;
    public int zSize;
    public boolean aboveGround;
    public int groundLevel;
    public long objectId;

    public BlockInsert( Vec3i world, BlockDataId blockDataId, int carveFlags,
                        int xSize, int ySize, int zSize,
                        boolean aboveGround, int groundLevel, long objectId ) {
        this.world = world;
        this.blockDataId = blockDataId;
        this.carveFlags = carveFlags;
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
        this.aboveGround = aboveGround;
        this.groundLevel = groundLevel;
        this.objectId = objectId;
    }

    @Override
    public String toString() {
        return "BlockInsert[world=" + world + ", blockDataId=" + blockDataId
                + ", carveFlags=" + carveFlags + ", size=" + xSize + "x" + ySize + "x" + zSize
                + ", aboveGround=" + aboveGround + ", groundLevel=" + groundLevel
                + ", objectId=" + objectId + "]";
    }
}
