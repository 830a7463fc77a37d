/*
 * Starts a GameServer and checks that MovementInput and VehicleInput components take control of
 * physics bodies through PlayerDriver and VehicleDriver. It covers both arrival orders, input
 * before body and body before input. It also checks that removing the inputs releases the bodies,
 * so they stop where they are.
 */
package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.GameConstants;
import zenratia.GameServer;
import zenratia.es.MovementInput;
import zenratia.es.VehicleInput;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.TestSupport.await;

class MovementSystemTest {

    @TempDir
    Path tempDir;

    /**
     * A 1 m sphere with mass 1 at the given spot, used for both the player and the vehicle.
     */
    static void setBody( EntityData ed, EntityId id, Vec3d at ) {
        ed.setComponents(id, new SpawnPosition(GameConstants.PHYSICS_GRID, at),
                         ShapeInfo.create("sphere", 1, ed), new Mass(1));
    }

    @Test
    void inputsDriveBodies() {
        GameServer server = new GameServer(tempDir.toFile());
        server.start();
        try {
            EntityData ed = server.getEntityData();
            MovementSystem ms = server.getSystems().get(MovementSystem.class);

            // Player: the input comes before the body (the body initializer's path)
            EntityId p = ed.createEntity();
            Quatd facing = new Quatd().fromAngles(0, 1, 0);
            ed.setComponent(p, new MovementInput(new Vec3d(1, 0, 0), facing));
            // Letting two frames pass makes sure the input is already present when the body is
            // created.
            long frame = server.getSystems().getStepTime().getFrame();
            await("frames", () -> server.getSystems().getStepTime().getFrame() > frame + 2);
            setBody(ed, p, new Vec3d(10, 64, 10));
            // x past 11 means at least 1 m of travel along +x. z staying exactly 10 shows the (1,
            // 0, 0) move is not turned by the 1 radian facing.
            await("player moves +x", () -> ms.getBody(p) != null && ms.getBody(p).getPosition().x > 11);
            RigidBody<EntityId, MBlockShape> pb = ms.getBody(p);
            assertTrue(pb.getControlDriver() instanceof PlayerDriver);
            assertEquals(facing, pb.getOrientation());
            assertEquals(10, pb.getPosition().z, 1e-9);

            Quatd turned = new Quatd().fromAngles(0, -Math.PI / 4, 0);
            // A new MovementInput replaces the old one on the same driver: heading -z now, and
            // facing -45 degrees about y.
            ed.setComponent(p, new MovementInput(new Vec3d(0, 0, -2), turned));
            await("player moves -z", () -> pb.getPosition().z < 9);
            // Recorded so it can be checked that x no longer changes once the driver is released.
            double x = pb.getPosition().x;
            assertEquals(turned, pb.getOrientation());

            // Vehicle: the body comes before the input (the container's path)
            EntityId v = ed.createEntity();
            setBody(ed, v, new Vec3d(20, 64, 20));
            await("vehicle body", () -> ms.getBody(v) != null);
            RigidBody<EntityId, MBlockShape> vb = ms.getBody(v);
            // With the body's starting orientation, forward is expected to be +z, so x must stay
            // at 20.
            ed.setComponent(v, new VehicleInput(2, 0));
            await("vehicle moves along its facing", () -> vb.getPosition().z > 21);
            assertTrue(vb.getControlDriver() instanceof VehicleDriver);
            assertEquals(20, vb.getPosition().x, 1e-9);

            // Removing the inputs releases the bodies
            ed.removeComponent(p, MovementInput.class);
            ed.removeComponent(v, VehicleInput.class);
            await("drivers released", () -> !(pb.getControlDriver() instanceof PlayerDriver)
                    && !(vb.getControlDriver() instanceof VehicleDriver));
            double pz = pb.getPosition().z;
            double vz = vb.getPosition().z;
            // Positions sampled after release must hold over more than three frames, so neither
            // body keeps drifting.
            long f2 = server.getSystems().getStepTime().getFrame();
            await("frames", () -> server.getSystems().getStepTime().getFrame() > f2 + 3);
            assertEquals(pz, pb.getPosition().z, 1e-9);
            assertEquals(vz, vb.getPosition().z, 1e-9);
            assertEquals(x, pb.getPosition().x, 1e-9);
            // The stopped player keeps facing -45 degrees
            assertEquals(turned.y, pb.getOrientation().y, 1e-9);
            assertEquals(turned.w, pb.getOrientation().w, 1e-9);
        } finally {
            server.stop();
        }
    }
}
