/*
 * Checks that ShapeCache calls its factory once per distinct name, scale and mass, and returns the
 * cached shape when the same key is asked for again.
 */
package zenratia.shape;

import com.simsilica.ext.mphys.Mass;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.SpherePart;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ShapeCacheTest {

    @Test
    void sameKeyGivesSameShapeFromOneCall() {
        List<String> calls = new ArrayList<>();
        ShapeCache<MBlockShape> cache = new ShapeCache<>((name, scale, mass) -> {
            calls.add(name + "/" + scale + "/" + mass.getMass());
            return new MBlockShape(new SpherePart(scale));
        });
        MBlockShape shape = cache.createShape("a", 1, new Mass(2));
        assertSame(shape, cache.createShape("a", 1, new Mass(2)));
        assertNotSame(shape, cache.createShape("b", 1, new Mass(2)));
        assertNotSame(shape, cache.createShape("a", 1.5, new Mass(2)));
        assertNotSame(shape, cache.createShape("a", 1, new Mass(3)));
        // The repeated ("a", 1, 2) request is missing from the calls, so it was served from the
        // cache; scales are recorded as doubles, such as 1.0.
        assertEquals(List.of("a/1.0/2.0", "b/1.0/2.0", "a/1.5/2.0", "a/1.0/3.0"), calls);
    }
}
