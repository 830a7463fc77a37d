// Stand-in for the UI library's VersionedReference (written from this project's callers; not the maker's library).
package com.simsilica.lemur.core;

/**
 *  Remembers the version of a VersionedObject that it last saw, so its
 *  holder can ask whether the object changed since.
 */
public class VersionedReference<T> {

    private final VersionedObject<T> object;
    private long lastVersion;
    private T lastObject;

    public VersionedReference( VersionedObject<T> object ) {
        this.object = object;
        this.lastVersion = object.getVersion();
        this.lastObject = object.getObject();
    }

    /**
     *  Returns true when the object's version moved since the last update.
     */
    public boolean needsUpdate() {
        return lastVersion != object.getVersion();
    }

    /**
     *  Takes the object's current version and value.  Returns true if the
     *  version had moved.
     */
    public boolean update() {
        long version = object.getVersion();
        if( version == lastVersion ) {
            return false;
        }
        this.lastVersion = version;
        this.lastObject = object.getObject();
        return true;
    }

    /**
     *  Returns the value as of the last update (or creation).
     */
    public T get() {
        return lastObject;
    }
}
