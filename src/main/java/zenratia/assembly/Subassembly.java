package zenratia.assembly;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.db.CellArrayId;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A multi-part object: a list of pieces, each a stored cell array placed at a local position and
 * rotation.
 */
public class Subassembly implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 42L;

    /**
     * Kept as passed in, not copied, so later changes to the caller's list show through.
     */
    private List<Piece> pieces;

    public Subassembly( List<Piece> pieces ) {
        this.pieces = pieces;
    }

    public List<Piece> getPieces() {
        // A read-only view, so callers cannot change the pieces. A null list throws
        // NullPointerException here.
        return Collections.unmodifiableList(pieces);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("pieces", pieces)
                .toString();
    }

    /**
     * One part of a subassembly: the id of its cell array and its placement relative to the
     * subassembly's origin.
     */
    public static class Piece implements Serializable {

        private static final long serialVersionUID = 42L;

        private CellArrayId cells;
        private Vec3d position;
        private Quatd rotation;

        /**
         * The position is unscaled. AssemblyShapeFactory multiplies it by the shape scale.
         */
        public Piece( CellArrayId cells, Vec3d position, Quatd rotation ) {
            this.cells = cells;
            this.position = position;
            this.rotation = rotation;
        }

        public CellArrayId getCells() {
            return cells;
        }

        public Vec3d getPosition() {
            return position;
        }

        public Quatd getRotation() {
            return rotation;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("cells", cells)
                    .add("position", position)
                    .add("rotation", rotation)
                    .toString();
        }
    }
}
