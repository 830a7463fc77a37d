// Stand-in for the physics library's DynArray (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 *  A small array-backed list whose getArray() is a T[] of exactly size()
 *  elements.  Changes copy the array, so a returned array is never altered.
 */
public class DynArray<T> {

    private T[] array;

    @SuppressWarnings("unchecked")
    public DynArray( Class<T> type ) {
        this.array = (T[])Array.newInstance(type, 0);
    }

    public synchronized void add( T item ) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        array = result;
    }

    /**
     *  Removes the first occurrence; false when it was not present.
     */
    public synchronized boolean remove( T item ) {
        for( int i = 0; i < array.length; i++ ) {
            if( array[i] == item || (item != null && item.equals(array[i])) ) {
                T[] result = Arrays.copyOf(array, array.length - 1);
                System.arraycopy(array, i + 1, result, i, array.length - i - 1);
                array = result;
                return true;
            }
        }
        return false;
    }

    public synchronized T[] getArray() {
        return array;
    }

    public synchronized int size() {
        return array.length;
    }
}
