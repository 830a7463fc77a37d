/*
 * Exercises shape lookup by name suffix: the running server's ShapeFactory for spheres, models,
 * rigs, stored cell arrays and assemblies, block types and block templates, and the client
 * registry, which fetches stored cells and assemblies through a DataSession.
 */
package zenratia.shape;

import com.simsilica.crig.CharacterRig;
import com.simsilica.es.DefaultEntityData;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeFactory;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockType;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mblock.phys.CellArrayPart;
import com.simsilica.mblock.phys.Group;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.Part;
import com.simsilica.mblock.phys.SpherePart;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameServer;
import zenratia.assembly.Subassembly;
import zenratia.assembly.db.SubassemblyId;
import zenratia.net.DataSession;
import zenratia.world.WorldManager;

import static org.junit.jupiter.api.Assertions.*;

class ShapeRegistryBuilderTest {

    static final Mass MASS = new Mass(1);

    @TempDir
    Path tempDir;

    static CellArray cells( Part part ) {
        return ((CellArrayPart)part).getCells();
    }

    static Subassembly assembly( CellArrayId cells ) {
        // One piece offset one unit along x with the identity rotation, so its placed position
        // shows the scale applied.
        return new Subassembly(List.of(new Subassembly.Piece(cells, new Vec3d(1, 0, 0), new Quatd())));
    }

    /**
     *  The ".assembly" shape is a group of the pieces (placed at scale), the ".fabric" one the cells.
     */
    static void assertStoredShapes( ShapeFactory<MBlockShape> sf, CellArray cells,
                                    CellArrayId cid, SubassemblyId sid ) {
        assertSame(cells, cells(sf.createShape(cid + ".fabric", 1, MASS).getPart()));
        // At scale 2 the piece offset (1, 0, 0) becomes (2, 0, 0), checked below.
        List<Part> parts = ((Group)sf.createShape(sid + ".assembly", 2, MASS).getPart()).getChildren();
        assertEquals(1, parts.size());
        assertSame(cells, cells(parts.get(0)));
        assertEquals(new Vec3d(2, 0, 0), parts.get(0).getLocalPosition());
    }

    @Test
    @SuppressWarnings("unchecked")
    void serverRegistry() {
        GameServer server = new GameServer(tempDir.toFile());
        server.start();
        try {
            ShapeFactory<MBlockShape> sf = server.getSystems().get(ShapeFactory.class);
            WorldManager wm = server.getSystems().get(WorldManager.class);

            assertEquals(2, ((SpherePart)sf.createShape("sphere", 2, MASS).getPart()).getRadius(), 1e-9);
            // A ".j3o" shape has radius 1 at scale 2, unlike "sphere", whose radius follows the
            // scale.
            assertEquals(1, ((SpherePart)sf.createShape("ball.j3o", 2, MASS).getPart()).getRadius(), 1e-9);
            CharacterRig rig = (CharacterRig)sf.createShape("man.rig", 1, MASS);
            assertEquals(Set.of("Idle", "Walk", "Jog", "Run"), rig.getActions());

            // Registers a block type so that its name with ".fax" resolves to a shape holding just
            // that block.
            int stone = BlockTypeIndex.register(new BlockType(new BlockName("t2-stone", "cube")));
            CellArray cells = new CellArray(2, 1, 1);
            cells.setCell(0, 0, 0, stone);
            CellArrayId cid = wm.storeCellArray(cells);
            assertStoredShapes(sf, cells, cid, wm.storeSubassembly(assembly(cid)));

            CellArray fax = cells(sf.createShape("t2-stone.fax", 1, MASS).getPart());
            assertEquals(new Vec3i(1, 1, 1), fax.getSize());
            assertEquals(stone, fax.getCell(0, 0, 0));
            // The spawn tower template is 5 by 8 by 5 cells.
            assertEquals(new Vec3i(5, 8, 5),
                         cells(sf.createShape("spawn-tower.blocks", 1, MASS).getPart()).getSize());

            // Unknown suffixes, missing names, ids with nothing stored and a template not in the
            // registry all give null instead of throwing.
            for( String name : new String[] { "thing.xyz", "thing", "t2-none.fax", "999.assembly",
                                              "999.fabric", "x.fabric", "none.blocks" } ) {
                assertNull(sf.createShape(name, 1, MASS), name);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void clientRegistryFetchesThroughDataSession() {
        CellArray cells = new CellArray(1, 1, 1);
        cells.setCell(0, 0, 0, 1);
        CellArrayId cid = new CellArrayId(3);
        SubassemblyId sid = new SubassemblyId(7);
        List<Object> fetched = new ArrayList<>();
        // The stub records every id it is asked for and returns data only for the two known ids.
        DataSession session = new DataSession() {
            public Subassembly getSubassembly( SubassemblyId id ) {
                fetched.add(id);
                return sid.equals(id) ? assembly(cid) : null;
            }

            public CellArray getCellArray( CellArrayId id ) {
                fetched.add(id);
                return cid.equals(id) ? cells : null;
            }
        };
        assertStoredShapes(ShapeRegistryBuilder.clientRegistry(new DefaultEntityData(), session), cells, cid, sid);
        // The assembly lookup fetches the subassembly and then its piece's cells again, so the
        // cells are requested twice.
        assertEquals(List.of(cid, sid, cid), fetched);
    }
}
