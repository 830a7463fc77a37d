/*
 * Checks that MapUtils builds objects from string maps. The "name" key goes through the private
 * setter, as its "set:" prefix shows, and "kind" is set on the field directly. A missing key
 * leaves its field null, and a key with neither a setter nor a field throws
 * IllegalArgumentException.
 */
package zenratia.text;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MapUtilsTest {

    static class Item {
        private String name;
        private String kind;

        private void setName( String name ) {
            this.name = "set:" + name;
        }
    }

    @Test
    void buildsObjectsThroughSettersOrFields() {
        List<Item> items = MapUtils.toObjects(List.of(Map.of("name", "rock", "kind", "stone"),
                                                      Map.of("kind", "wood")), Item.class);
        assertEquals(List.of("set:rock", "stone", "wood"), List.of(items.get(0).name, items.get(0).kind, items.get(1).kind));
        assertNull(items.get(1).name);

        assertThrows(IllegalArgumentException.class, () -> MapUtils.toObject(Map.of("size", "3"), Item.class));
    }
}
