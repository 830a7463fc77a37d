/*
 * Runs a real GameServer in a temporary directory and checks that an entity carrying AttachedTo
 * becomes a kinematic part of its parent's physics body. A single test walks through attaching to
 * a plain player body, attaching to a rig's named point and following that point as it moves,
 * detaching, and attaching to a parent whose body loads later. After each step it waits on the
 * game loop, then checks the parent's shape group, the zone manager's state for the child and the
 * child's BodyPosition.
 */
package zenratia.sim;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.crig.AttachmentPoint;
import com.simsilica.crig.CharacterRig;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ethereal.zone.ZoneManager;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.ext.mphys.net.ZoneNetworkSystem;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.Group;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.Part;
import com.simsilica.mblock.phys.SpherePart;
import com.simsilica.mphys.RigidBody;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameConstants;
import zenratia.GameServer;
import zenratia.es.AttachedTo;
import zenratia.es.MovementInput;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.TestSupport.await;

class AttachmentSystemTest {

    @TempDir
    Path tempDir;

    /**
     * Gives the entity a spawn point, shape and Mass 1; the test then waits for
     * MovementSystem.getBody to return its RigidBody.
     */
    static EntityId body( EntityData ed, String shape ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(5, 64, 5)),
                         ShapeInfo.create(shape, 1, ed), new Mass(1));
        return id;
    }

    /**
     * A 0.25 radius sphere with an identity rotation; a null point means the parent body itself.
     * It has no SpawnPosition or Mass, so it is expected to appear as a part of the parent's shape
     * rather than as a body of its own.
     */
    static EntityId attach( EntityData ed, EntityId parent, String point, Vec3d offset ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, ShapeInfo.create("sphere", 0.25, ed),
                         AttachedTo.create(parent, point, offset, new Quatd(), ed));
        return id;
    }

    static boolean near( Vec3d a, Vec3d b ) {
        // Returns false for null, so it can sit in await conditions before any location has been
        // written.
        return a != null && a.distance(b) < 1e-6;
    }

    @Test
    void attachmentsBecomeKinematicParts() {
        GameServer server = new GameServer(tempDir.toFile());
        server.start();
        try {
            EntityData ed = server.getEntityData();
            MovementSystem ms = server.getSystems().get(MovementSystem.class);
            ZoneManager zones = server.getSystems().get(ZoneNetworkSystem.class).getZones();

            EntityId p = body(ed, "sphere");
            // MovementInput gives the body a PlayerDriver, whose attachment map is read further
            // down, so the wait covers the driver as well as the body.
            ed.setComponent(p, new MovementInput());
            await("player body", () -> ms.getBody(p) != null
                    && ms.getBody(p).getControlDriver() instanceof PlayerDriver);
            RigidBody<EntityId, MBlockShape> pb = ms.getBody(p);
            Part original = pb.shape.getPart();

            Vec3d offset = new Vec3d(0, 1, 0);
            EntityId a = attach(ed, p, null, offset);
            await("attached", () -> zones.getState(a.getId()) != null
                    && ed.getComponent(a, BodyPosition.class).getLastParentId() != null);
            // Attaching turns the parent's part into a Group: index 0 is the original part itself,
            // index 1 the child's sphere, placed at the offset and tagged with the child's id.
            List<Part> parts = ((Group)pb.shape.getPart()).getChildren();
            assertEquals(2, parts.size());
            assertSame(original, parts.get(0));
            Part part = parts.get(1);
            assertEquals(0.25, ((SpherePart)part).getRadius(), 1e-9);
            assertEquals(a, part.getKinematicInfo().getEntityId());
            assertTrue(near(part.getLocalPosition(), offset));
            // The zone state holds the child relative to its parent: parent id p, and a position
            // equal to the offset rather than a world position.
            assertEquals(p.getId(), zones.getState(a.getId()).getParent());
            assertTrue(near(zones.getState(a.getId()).getPosition(), offset));
            BodyPosition pos = ed.getComponent(a, BodyPosition.class);
            assertEquals(p, pos.getLastParentId());
            assertTrue(near(pos.getLastLocation(), offset));
            // Attachments are keyed by point name, so one made on the body itself is found under
            // null.
            BodyAttachment told = ((PlayerDriver)pb.getControlDriver()).getAttachments().get(null);
            assertSame(part, told.getPart());
            assertEquals(a, told.getAttachment());

            // On a rig's point: offset = point + pointRotation * offset, each frame
            EntityId r = body(ed, "man.rig");
            await("rig body", () -> ms.getBody(r) != null);
            EntityId b = attach(ed, r, "hand.R", new Vec3d(0, 0, 0.5));
            await("on hand.R", () -> ed.getComponent(b, BodyPosition.class) != null
                    && near(ed.getComponent(b, BodyPosition.class).getLastLocation(), new Vec3d(-0.4, 0, 0.6)));
            AttachmentPoint hand = ((CharacterRig)ms.getBody(r).shape).getAttachmentPoint("hand.R");
            // Changes the point in place to translation (0, 1, 0) plus a quarter turn about y.
            // That turn takes the offset (0, 0, 0.5) to (0.5, 0, 0), and adding the translation
            // gives (0.5, 1, 0), which both BodyPosition and the zone state must reach with no
            // component change.
            hand.getTranslation().set(0, 1, 0);
            hand.getRotation().set(new Quatd().fromAngles(0, Math.PI / 2, 0));
            BodyPosition bpos = ed.getComponent(b, BodyPosition.class);
            await("follows the point", () -> near(bpos.getLastLocation(), new Vec3d(0.5, 1, 0))
                    && near(zones.getState(b.getId()).getPosition(), new Vec3d(0.5, 1, 0)));
            // A later time shows the location is written every frame, not only when the point
            // moves.
            long t = bpos.getLastTime();
            await("next frame", () -> bpos.getLastTime() > t);

            // Removal takes the part off and the entity out of the zones
            ed.removeComponent(a, AttachedTo.class);
            await("detached", () -> zones.getState(a.getId()) == null);
            assertEquals(List.of(original), ((Group)pb.shape.getPart()).getChildren());
            assertNull(ed.getComponent(a, BodyPosition.class));

            // A parent without a body: nothing until its body loads
            EntityId n = ed.createEntity();
            EntityId c = attach(ed, n, null, offset);
            // More than three frames pass with nothing attached, because n has no body yet.
            long frame = server.getSystems().getStepTime().getFrame();
            await("frames", () -> server.getSystems().getStepTime().getFrame() > frame + 3);
            assertNull(zones.getState(c.getId()));
            assertNull(ed.getComponent(c, BodyPosition.class));
            // Giving n a body later picks up the waiting attachment, which shows as a zone entry
            // and as n's part becoming a Group.
            ed.setComponents(n, new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(9, 64, 9)),
                             ShapeInfo.create("sphere", 1, ed), new Mass(1));
            await("attached on load", () -> zones.getState(c.getId()) != null
                    && ms.getBody(n).shape.getPart() instanceof Group);
        } finally {
            server.stop();
        }
    }
}
