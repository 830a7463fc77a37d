// Stand-in for the entity system's DefaultEntityData (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  In-memory, thread-safe EntityData.  Given a data folder, it reads its
 *  PersistentComponents, strings and next entity id from a file there when
 *  created and writes them back on close().  A component is saved field by
 *  field; one with a field value that is not Serializable is skipped.
 */
public class DefaultEntityData implements ObservableEntityData {

    static Logger log = LoggerFactory.getLogger(DefaultEntityData.class);

    private static final String FILE_NAME = "entities.dat";

    private final File dataFolder;
    private final AtomicLong nextId = new AtomicLong(1);
    private final DefaultStringIndex strings = new DefaultStringIndex();
    private final Map<Class<?>, Map<EntityId, EntityComponent>> components = new ConcurrentHashMap<>();
    private final List<EntityComponentListener> listeners = new CopyOnWriteArrayList<>();

    /**
     *  Keeps nothing across restarts.
     */
    public DefaultEntityData() {
        this(null);
    }

    /**
     *  Loads the saved data from the folder, if there is any.
     */
    public DefaultEntityData( File dataFolder ) {
        this.dataFolder = dataFolder;
        if( dataFolder != null && new File(dataFolder, FILE_NAME).exists() ) {
            load(new File(dataFolder, FILE_NAME));
        }
    }

    @Override
    public StringIndex getStrings() {
        return strings;
    }

    @Override
    public EntityId createEntity() {
        return new EntityId(nextId.getAndIncrement());
    }

    @Override
    public void removeEntity( EntityId entityId ) {
        for( Map.Entry<Class<?>, Map<EntityId, EntityComponent>> e : components.entrySet() ) {
            if( e.getValue().remove(entityId) != null ) {
                fireChange(new EntityChange(entityId, e.getKey(), null));
            }
        }
    }

    @Override
    public void setComponent( EntityId entityId, EntityComponent component ) {
        components.computeIfAbsent(component.getClass(), k -> new ConcurrentHashMap<>()).put(entityId, component);
        fireChange(new EntityChange(entityId, component));
    }

    @Override
    public void setComponents( EntityId entityId, EntityComponent... list ) {
        for( EntityComponent c : list ) {
            setComponent(entityId, c);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends EntityComponent> T getComponent( EntityId entityId, Class<T> type ) {
        Map<EntityId, EntityComponent> map = components.get(type);
        return map == null ? null : (T)map.get(entityId);
    }

    @Override
    public boolean removeComponent( EntityId entityId, Class<? extends EntityComponent> type ) {
        Map<EntityId, EntityComponent> map = components.get(type);
        if( map == null || map.remove(entityId) == null ) {
            return false;
        }
        fireChange(new EntityChange(entityId, type, null));
        return true;
    }

    @Override
    public Set<EntityId> findEntities( ComponentFilter filter, Class... types ) {
        Set<EntityId> result = new HashSet<>();
        if( types.length == 0 ) {
            return result;
        }
        // Walk the smallest of the type maps and check the others
        Map<EntityId, EntityComponent> smallest = null;
        for( Class type : types ) {
            Map<EntityId, EntityComponent> map = components.get(type);
            if( map == null ) {
                return result;
            }
            if( smallest == null || map.size() < smallest.size() ) {
                smallest = map;
            }
        }
        for( EntityId id : smallest.keySet() ) {
            if( matches(id, filter, types) ) {
                result.add(id);
            }
        }
        return result;
    }

    @Override
    public EntityId findEntity( ComponentFilter filter, Class... types ) {
        Set<EntityId> found = findEntities(filter, types);
        return found.isEmpty() ? null : found.iterator().next();
    }

    @Override
    public Entity getEntity( EntityId entityId, Class... types ) {
        EntityComponent[] values = new EntityComponent[types.length];
        for( int i = 0; i < types.length; i++ ) {
            values[i] = getComponent(entityId, types[i]);
        }
        return new DefaultEntity(this, entityId, types, values);
    }

    /**
     *  True when the entity has all of the types and its component of the
     *  filter's type matches the filter (a null filter matches).
     */
    protected boolean matches( EntityId id, ComponentFilter filter, Class... types ) {
        for( Class type : types ) {
            if( getComponent(id, type) == null ) {
                return false;
            }
        }
        if( filter == null ) {
            return true;
        }
        EntityComponent c = getComponent(id, filter.getComponentType());
        return c != null && filter.evaluate(c);
    }

    @Override
    public void addEntityComponentListener( EntityComponentListener l ) {
        listeners.add(l);
    }

    @Override
    public void removeEntityComponentListener( EntityComponentListener l ) {
        listeners.remove(l);
    }

    protected void fireChange( EntityChange change ) {
        for( EntityComponentListener l : listeners ) {
            l.componentChange(change);
        }
    }

    /**
     *  Writes the persistent data to the data folder, if there is one.
     */
    @Override
    public void close() {
        // Unlike this stub, the library's DefaultEntityData keeps components only in memory and
        // writes no file on close(); in that library, storing PersistentComponents across restarts
        // is done by its SQL-backed EntityData.
        if( dataFolder == null ) {
            return;
        }
        dataFolder.mkdirs();
        save(new File(dataFolder, FILE_NAME));
    }

    protected void save( File file ) {
        // Each record: entity id, component class name, field name -> value
        List<Object[]> records = new ArrayList<>();
        for( Map<EntityId, EntityComponent> map : components.values() ) {
            for( Map.Entry<EntityId, EntityComponent> e : map.entrySet() ) {
                if( !(e.getValue() instanceof PersistentComponent) ) {
                    continue;
                }
                Map<String, Object> fields = getFields(e.getValue());
                if( fields == null ) {
                    log.warn("Not saving, a field is not Serializable:" + e.getValue());
                    continue;
                }
                records.add(new Object[] { e.getKey(), e.getValue().getClass().getName(), fields });
            }
        }
        try( ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)) ) {
            out.writeLong(nextId.get());
            out.writeObject(strings.getStrings());
            out.writeObject(records);
        } catch( IOException e ) {
            throw new UncheckedIOException("Error writing:" + file, e);
        }
        log.info("Saved " + records.size() + " components to:" + file);
    }

    @SuppressWarnings("unchecked")
    protected void load( File file ) {
        List<Object[]> records;
        try( ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) ) {
            nextId.set(in.readLong());
            strings.setStrings((List<String>)in.readObject());
            records = (List<Object[]>)in.readObject();
        } catch( IOException | ClassNotFoundException e ) {
            throw new RuntimeException("Error reading:" + file, e);
        }
        for( Object[] record : records ) {
            try {
                EntityComponent c = createComponent((String)record[1], (Map<String, Object>)record[2]);
                components.computeIfAbsent(c.getClass(), k -> new ConcurrentHashMap<>()).put((EntityId)record[0], c);
            } catch( ReflectiveOperationException | RuntimeException e ) {
                log.warn("Skipping saved component:" + record[1] + " of:" + record[0], e);
            }
        }
        log.info("Loaded " + records.size() + " components from:" + file);
    }

    /**
     *  Returns the instance fields of the component by name, or null when a
     *  value is not Serializable.
     */
    private static Map<String, Object> getFields( EntityComponent c ) {
        Map<String, Object> result = new LinkedHashMap<>();
        for( Field f : c.getClass().getDeclaredFields() ) {
            if( Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) ) {
                continue;
            }
            f.setAccessible(true);
            Object value;
            try {
                value = f.get(c);
            } catch( IllegalAccessException e ) {
                throw new RuntimeException("Error reading:" + f, e);
            }
            if( value != null && !(value instanceof Serializable) ) {
                return null;
            }
            result.put(f.getName(), value);
        }
        return result;
    }

    private static EntityComponent createComponent( String className, Map<String, Object> fields )
                                                    throws ReflectiveOperationException {
        Class<?> type = Class.forName(className);
        Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object result = ctor.newInstance();
        for( Map.Entry<String, Object> e : fields.entrySet() ) {
            Field f = type.getDeclaredField(e.getKey());
            f.setAccessible(true);
            f.set(result, e.getValue());
        }
        return (EntityComponent)result;
    }
}
