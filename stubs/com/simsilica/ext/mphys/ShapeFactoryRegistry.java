// Stand-in for the physics extension's ShapeFactoryRegistry (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Picks a factory by the shape name's type (the text after the last dot),
 *  or by the whole name when it has no dot, else uses the default factory.
 */
public class ShapeFactoryRegistry<S> implements ShapeFactory<S> {

    static Logger log = LoggerFactory.getLogger(ShapeFactoryRegistry.class);

    private final Map<String, ShapeFactory<S>> factories = new ConcurrentHashMap<>();
    private volatile ShapeFactory<S> defaultFactory;

    public ShapeFactoryRegistry() {
    }

    public void registerFactory( String type, ShapeFactory<S> factory ) {
        factories.put(type, factory);
    }

    public void setDefaultFactory( ShapeFactory<S> factory ) {
        this.defaultFactory = factory;
    }

    /**
     *  Null when no factory fits or the chosen one gives null.
     */
    @Override
    public S createShape( String name, double scale, Mass mass ) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? name : name.substring(dot + 1);
        ShapeFactory<S> factory = factories.get(type);
        if( factory == null ) {
            factory = defaultFactory;
        }
        if( factory == null ) {
            log.warn("No shape factory for:" + name);
            return null;
        }
        return factory.createShape(name, scale, mass);
    }
}
