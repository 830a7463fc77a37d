package zenratia.shape;

import com.google.common.base.MoreObjects;

/**
 *  A shape name split into its name and type: "&lt;name&gt;.&lt;type&gt;", where the type
 *  is the text after the last dot.  A name without a dot has a null type.
 */
public class ShapeName {

    private String name;
    private String type;

    public ShapeName( String name, String type ) {
        this.name = name;
        this.type = type;
    }

    /**
     *  Splits any text at its last dot; never fails.  For example "tree.j3o" gives name "tree"
     *  and type "j3o", "sphere" gives name "sphere" and a null type.
     */
    public static ShapeName parse( String text ) {
        // A null text gives a null name and type, so a check such as "fax".equals(getType()) is
        // false.
        if( text == null ) {
            return new ShapeName(null, null);
        }
        // The last dot wins: "oak.tree.j3o" gives name "oak.tree" and type "j3o".
        int split = text.lastIndexOf('.');
        if( split < 0 ) {
            return new ShapeName(text, null);
        }
        return new ShapeName(text.substring(0, split), text.substring(split + 1));
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("type", type)
                .toString();
    }
}
