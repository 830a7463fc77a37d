// Stand-in for the UI library's VersionedObject (written from this project's callers; not the maker's library).
package com.simsilica.lemur.core;

/**
 *  An object whose version changes whenever its value changes, so that
 *  holders of a VersionedReference can tell when to look again.
 */
public interface VersionedObject<T> {

    public long getVersion();

    public T getObject();

    public VersionedReference<T> createReference();
}
