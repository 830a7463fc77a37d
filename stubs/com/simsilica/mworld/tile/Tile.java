// Stand-in for the world library's Tile (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.simsilica.mworld.TileId;

/**
 *  One tile being generated at some resolution: its layers, kept by
 *  class, and its terrain images, kept by type.
 */
public class Tile {

    private final TileId tileId;
    private final Resolution resolution;
    private final Map<Class<?>, Object> layers = new HashMap<>();
    private final Map<TerrainImageType, Object> images = new EnumMap<>(TerrainImageType.class);

    public Tile( TileId tileId, Resolution resolution ) {
        this.tileId = tileId;
        this.resolution = resolution;
    }

    public TileId getTileId() {
        return tileId;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     *  Returns the layer kept under the type, or null.
     */
    public <T> T get( Class<T> type ) {
        return type.cast(layers.get(type));
    }

    public <T> void set( Class<T> type, T layer ) {
        layers.put(type, layer);
    }

    /**
     *  Returns the terrain image of the given type, or null.
     */
    public <T> T get( TerrainImageType imageType, Class<T> type ) {
        return type.cast(images.get(imageType));
    }

    public void set( TerrainImageType imageType, Object image ) {
        images.put(imageType, image);
    }

    @Override
    public String toString() {
        return "Tile[" + tileId + ", " + resolution + "]";
    }
}
