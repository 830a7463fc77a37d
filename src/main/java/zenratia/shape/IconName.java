/*
 * Splits an icon string such as "stone(2, 3)" into an image name and an optional pair of integer
 * cell coordinates, and toCompositeString writes the same "name(x, y)" form back for parse to
 * read.
 */
package zenratia.shape;

import com.google.common.base.MoreObjects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconName {

    static Logger log = LoggerFactory.getLogger(IconName.class);

    // The pattern is <name>(<x>, <y>) both with and without the composite bit
    private static final Pattern NAME_PATTERN = Pattern.compile("^(.*?)(?:\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\))?$");

    private String imageName;
    /**
     * Both cells are null when the name had no coordinate suffix, and parse never sets just one of
     * them.
     */
    private Integer xCell;
    private Integer yCell;

    protected IconName() {
    }

    public IconName( String imageName, Integer xCell, Integer yCell ) {
        this.imageName = imageName;
        this.xCell = xCell;
        this.yCell = yCell;
    }

    /**
     * The lazy first group takes as little as it can, so a trailing "(x, y)" goes to the
     * coordinate groups: "stone( 2 ,3 )" gives name "stone", x 2 and y 3, while "stone" alone
     * gives null cells; a string holding a line break can't match and throws
     * IllegalArgumentException.
     */
    public static IconName parse( String s ) {
        Matcher m = NAME_PATTERN.matcher(s);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid icon name format:" + s);
        }

        String name = m.group(1);
        Integer x = null;
        Integer y = null;

        if (m.group(2) != null) {
            // A digit run past the int range makes parseInt throw NumberFormatException.
            x = Integer.parseInt(m.group(2));
        }
        if (m.group(3) != null) {
            y = Integer.parseInt(m.group(3));
        }

        return new IconName(name, x, y);
    }

    public String getImageName() {
        return imageName;
    }

    public Integer getX() {
        return xCell;
    }

    public Integer getY() {
        return yCell;
    }

    public String toCompositeString() {
        StringBuilder sb = new StringBuilder(imageName);
        // Both cells must be set for the suffix to be written, so ("stone", 2, 3) gives "stone(2,
        // 3)" and ("stone", 2, null) gives just "stone".
        if (xCell != null && yCell != null) {
            sb.append("(" + xCell + ", " + yCell + ")");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
            .omitNullValues()
            .add("imageName", imageName)
            .add("x", xCell)
            .add("y", yCell)
            .toString();
    }
}
