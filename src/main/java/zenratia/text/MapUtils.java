/*
 * Builds objects from string-to-string maps by reflection. Each key names a property, and its
 * value is written through a one-String-argument method named "set" plus the capitalized key, or
 * failing that through a field of that name. A Guava LoadingCache creates one TypeInfo per class
 * on first use and shares it across calls. Each TypeInfo holds the class's no-argument constructor
 * and a lock-guarded index of the setters found so far. toObject creates an instance and applies
 * every entry to it, and toObjects repeats this for each map.
 */
package zenratia.text;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  General tools to get maps to/from objects.
 */
public class MapUtils {

    static Logger log = LoggerFactory.getLogger(MapUtils.class);

    /**
     * A failure in the TypeInfo constructor, such as a missing no-arg constructor, reaches callers
     * of getUnchecked wrapped in an unchecked exception.
     */
    private static LoadingCache<Class, TypeInfo> cache
            = CacheBuilder.newBuilder()
                .build(new CacheLoader<Class, TypeInfo>() {
                    public TypeInfo load( Class type ) {
                        return new TypeInfo(type);
                    }
                }); 

    /**
     * A key with no matching setter or field throws, so no partly filled object is returned; an
     * empty map yields a freshly constructed instance.
     */
    public static <T> T toObject( Map<String, String> map, Class<T> type ) {
    
        TypeInfo info = cache.getUnchecked(type);
        T result = type.cast(info.create());
        for( Map.Entry<String,String> e : map.entrySet() ) {
            info.set(result, e.getKey(), e.getValue());
        }
        return result;
    }

    /**
     * Results follow the collection's iteration order, and one failing map stops the whole
     * conversion.
     */
    public static <T> List<T> toObjects( Collection<Map<String, String>> maps,
                                         Class<T> type ) {
    
        List<T> results = new ArrayList<T>();
        for( Map<String, String> map : maps ) {
            results.add(toObject(map, type));
        }
        return results;
    }
    
    /**
     * Searches only members declared by the class itself, not inherited ones; for key "name" it
     * looks for setName(String) and then a field called name. An empty name fails at charAt(0).
     */
    protected static Setter findSetter( Class type, String name ) {
    
        try {
            String methodName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Method m = type.getDeclaredMethod(methodName, String.class);
            return new MethodSetter(m);
        } catch( NoSuchMethodException e ) {
            if( log.isDebugEnabled() )       
                log.debug("No setter method found for:" + name + " trying field.");
        }                                           
   
        // So we didn't find a method, let's look for a field.
        try {
            Field f = type.getDeclaredField(name);
            return new FieldSetter(f);
        } catch( NoSuchFieldException e ) {
            throw new IllegalArgumentException("No setter or field for:" + name, e);
        }
    }

    private interface Setter {
        public void set(Object target, String value);
    }

    /**
     * Writes the String value straight into the field, so a field that cannot hold a String fails
     * when set is called; setAccessible lets private fields be written.
     */
    private static class FieldSetter implements Setter {
    
        private Field field;

        public FieldSetter( Field field ) {
            this.field = field;
            field.setAccessible(true);
        }

        public void set(Object target, String value) {
            try {
                field.set(target, value);
            } catch( IllegalAccessException e ) {
                throw new RuntimeException("Error setting:" + field, e);
            }
        }
    }

    /**
     * An exception thrown inside the setter arrives as InvocationTargetException and is rethrown
     * wrapped in a RuntimeException.
     */
    private static class MethodSetter implements Setter {
    
        private Method method;

        public MethodSetter( Method method ) {
            this.method = method;
            method.setAccessible(true);
        }

        public void set(Object target, String value) {
            try {
                method.invoke(target, value);
            } catch( IllegalAccessException | InvocationTargetException e ) {
                throw new RuntimeException("Error calling:" + method, e);
            }
        }
    }

    private static class TypeInfo {
    
        private Class type;
        private Constructor ctor;
        private ReentrantReadWriteLock updateLock = new ReentrantReadWriteLock();
        private Map<String, Setter> setterIndex = new HashMap<String, Setter>();
        
        /**
         * Looks up the no-arg constructor at once, so an unusable type fails when it is cached
         * rather than when an instance is created.
         */
        public TypeInfo( Class type ) {
            this.type = type;
            
            // First determine if we can actually create an instance using the
            // given type.
            try {
                ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch( NoSuchMethodException e ) {
                throw new IllegalArgumentException("Type has no no-arg constructor:" + type, e);
            }
        }
        
        public Object create() {
            try {
                return ctor.newInstance();
            } catch( InstantiationException | IllegalAccessException | InvocationTargetException e ) {
                throw new RuntimeException("Error instantiating:" + type + " using:" + ctor, e);
            }
        }

        public void set( Object target, String field, String value ) {
            Setter setter = setterForName(field);
            setter.set(target, value);
        }

        /**
         * On a hit only the shared read lock is taken. On a miss the write lock is taken and the
         * index is checked again, because another thread may have added the setter between the two
         * locks. If findSetter throws, nothing is cached, so the same unknown name is searched for
         * again on every call.
         */
        protected Setter setterForName( String name ) {
        
            updateLock.readLock().lock();
            try {
                Setter result = setterIndex.get(name);
                if( result != null )
                    return result;
            } finally {
                updateLock.readLock().unlock();
            }
            updateLock.writeLock().lock();
            try {
                // Check again
                Setter result = setterIndex.get(name);
                if( result != null )
                    return result;
            
                result = findSetter(type, name);
                setterIndex.put(name, result); 
           
                return result;
            } finally {
                updateLock.writeLock().unlock();
            } 
        }
    }         
}
