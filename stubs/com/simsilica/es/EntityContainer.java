// Stand-in for the entity system's EntityContainer (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  Keeps one object per entity that has all of the component types and
 *  passes the filter.  start() loads the current matches; each update()
 *  applies the changes since the last one through addObject(), updateObject()
 *  and removeObject().  The Entity given to those calls shows the component
 *  values as of the last update().
 */
public abstract class EntityContainer<T> {

    private final EntityData ed;
    private final Class[] types;
    private final Class<?> objectType;
    private final Map<EntityId, Held<T>> held = new LinkedHashMap<>();

    // Ids whose watched components changed since the last update
    private final Set<EntityId> dirty = ConcurrentHashMap.newKeySet();
    private final EntityComponentListener listener = this::componentChange;

    private volatile ComponentFilter filter;
    private boolean rescan;

    protected EntityContainer( EntityData ed, Class... types ) {
        this.ed = ed;
        this.types = types;
        this.objectType = findObjectType();
    }

    /**
     *  Restricts the objects to entities whose component of the filter's
     *  type matches.  After start(), the next update() applies it.
     */
    public void setFilter( ComponentFilter filter ) {
        this.filter = filter;
        this.rescan = true;
    }

    public void start() {
        if( ed instanceof ObservableEntityData ) {
            ((ObservableEntityData)ed).addEntityComponentListener(listener);
        }
        rescan = false;
        for( EntityId id : ed.findEntities(filter, types) ) {
            refresh(id);
        }
    }

    /**
     *  Applies the changes since the last update.  Returns true when an
     *  object was added, updated or removed.
     */
    public boolean update() {
        Set<EntityId> ids = new LinkedHashSet<>();
        if( rescan || !(ed instanceof ObservableEntityData) ) {
            rescan = false;
            dirty.clear();
            ids.addAll(held.keySet());
            ids.addAll(ed.findEntities(filter, types));
        } else {
            for( Iterator<EntityId> it = dirty.iterator(); it.hasNext(); ) {
                ids.add(it.next());
                it.remove();
            }
        }
        boolean changed = false;
        for( EntityId id : ids ) {
            changed |= refresh(id);
        }
        return changed;
    }

    /**
     *  Removes every object through removeObject() and stops watching.
     */
    public void stop() {
        if( ed instanceof ObservableEntityData ) {
            ((ObservableEntityData)ed).removeEntityComponentListener(listener);
        }
        for( Held<T> h : held.values() ) {
            removeObject(h.object, h.entity);
        }
        held.clear();
        dirty.clear();
    }

    public int size() {
        return held.size();
    }

    /**
     *  Returns the object of the entity, or null when it is not held.
     */
    public T getObject( EntityId id ) {
        Held<T> h = held.get(id);
        return h == null ? null : h.object;
    }

    /**
     *  Returns the objects in an array of the container's T type.
     */
    @SuppressWarnings("unchecked")
    public T[] getArray() {
        T[] result = (T[])Array.newInstance(objectType, held.size());
        int i = 0;
        for( Held<T> h : held.values() ) {
            result[i++] = h.object;
        }
        return result;
    }

    protected abstract T addObject( Entity e );

    protected abstract void updateObject( T object, Entity e );

    protected abstract void removeObject( T object, Entity e );

    /**
     *  Brings the entity's object up to date with the EntityData.
     */
    private boolean refresh( EntityId id ) {
        EntityComponent[] values = new EntityComponent[types.length];
        boolean matches = true;
        for( int i = 0; i < types.length; i++ ) {
            values[i] = ed.getComponent(id, types[i]);
            if( values[i] == null ) {
                matches = false;
            }
        }
        ComponentFilter f = filter;
        if( matches && f != null ) {
            EntityComponent c = ed.getComponent(id, f.getComponentType());
            matches = c != null && f.evaluate(c);
        }

        Held<T> h = held.get(id);
        if( h == null ) {
            if( !matches ) {
                return false;
            }
            DefaultEntity e = new DefaultEntity(ed, id, types, values);
            held.put(id, new Held<>(e, addObject(e)));
            return true;
        }
        if( !matches ) {
            held.remove(id);
            removeObject(h.object, h.entity);
            return true;
        }
        // Components are values: a changed component is a different object
        if( Arrays.equals(values, h.entity.getComponents(), (a, b) -> a == b ? 0 : 1) ) {
            return false;
        }
        h.entity.setComponents(values);
        updateObject(h.object, h.entity);
        return true;
    }

    private void componentChange( EntityChange change ) {
        Class<?> type = change.getComponentType();
        ComponentFilter f = filter;
        if( (f != null && f.getComponentType() == type) || Arrays.asList(types).contains(type) ) {
            dirty.add(change.getEntityId());
        }
    }

    /**
     *  The class given as T by the subclass that extends EntityContainer, or
     *  Object when it is not a plain class.
     */
    private Class<?> findObjectType() {
        Class<?> c = getClass();
        while( c.getSuperclass() != EntityContainer.class ) {
            c = c.getSuperclass();
        }
        Type t = c.getGenericSuperclass();
        if( t instanceof ParameterizedType ) {
            Type arg = ((ParameterizedType)t).getActualTypeArguments()[0];
            if( arg instanceof Class ) {
                return (Class<?>)arg;
            }
            if( arg instanceof ParameterizedType ) {
                return (Class<?>)((ParameterizedType)arg).getRawType();
            }
        }
        return Object.class;
    }

    private static class Held<T> {
        private final DefaultEntity entity;
        private final T object;

        public Held( DefaultEntity entity, T object ) {
            this.entity = entity;
            this.object = object;
        }
    }
}
