/*
 * Parses icon names and writes them back: a plain image name has null cell coordinates and is
 * written unchanged.
 */
package zenratia.shape;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IconNameTest {

    @Test
    void parsesAndWritesBackPlainAndCellNames() {
        IconName plain = IconName.parse("icons/rock.png");
        assertEquals(Arrays.asList("icons/rock.png", null, null), Arrays.asList(plain.getImageName(), plain.getX(), plain.getY()));
        assertEquals("icons/rock.png", plain.toCompositeString());

        IconName cell = IconName.parse("icons/sheet.png( 3 ,12)");
        assertEquals(Arrays.asList("icons/sheet.png", 3, 12), Arrays.asList(cell.getImageName(), cell.getX(), cell.getY()));
        // The cell suffix is written back in one normalized form, whatever spacing it was parsed
        // from, and that form parses to itself.
        assertEquals("icons/sheet.png(3, 12)", cell.toCompositeString());
        assertEquals("icons/sheet.png(3, 12)", IconName.parse(cell.toCompositeString()).toCompositeString());
    }
}
