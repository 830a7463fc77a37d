package zenratia.assembly.db;

import java.io.Serializable;

/**
 * Id of a stored Subassembly. Its string form is the decimal id, which parse() reads back, so it
 * can be used as the name part of an "<id>.assembly" shape name.
 */
public class SubassemblyId implements Serializable {

    private static final long serialVersionUID = 42L;

    private long id;

    public SubassemblyId( long id ) {
        this.id = id;
    }

    /**
     * Reads an id written by toString(). Throws NumberFormatException for text that is not a
     * decimal long.
     */
    public static SubassemblyId parse( String text ) {
        // Long.parseLong accepts a leading sign, so "+7" and "7" give the same id. Empty text
        // throws.
        return new SubassemblyId(Long.parseLong(text));
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        // Compares exact classes, so a subclass instance never equals a SubassemblyId.
        if( o == null || o.getClass() != getClass() )
            return false;
        SubassemblyId other = (SubassemblyId)o;
        return other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
