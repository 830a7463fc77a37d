// Stand-in for the world library's InsertLayer (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile.insert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  A tile's block inserts, with the generation level that produced them
 *  and a version telling whether the layer was loaded or freshly
 *  generated and whether it changed since.
 */
public class InsertLayer {

    private final List<BlockInsert> inserts = new ArrayList<>();
    private final Version version;
    private int generationLevel;

    /**
     *  Creates a freshly generated layer (load version -1).
     */
    public InsertLayer() {
        this(-1);
    }

    /**
     *  Creates a layer loaded at the given version; negative means
     *  freshly generated.
     */
    public InsertLayer( long loadVersion ) {
        this.version = new Version(loadVersion);
    }

    public int getGenerationLevel() {
        return generationLevel;
    }

    public void setGenerationLevel( int generationLevel ) {
        this.generationLevel = generationLevel;
    }

    /**
     *  Returns the live list of inserts.
     */
    public List<BlockInsert> getInserts() {
        return inserts;
    }

    public void addInsert( BlockInsert insert ) {
        inserts.add(insert);
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "InsertLayer[generationLevel=" + generationLevel + ", inserts=" + inserts.size()
                + ", " + version + "]";
    }

    /**
     *  The version a layer was loaded at and how often it was marked
     *  changed since.
     */
    public static class Version {

        private final long loadVersion;
        private final AtomicLong changeCount = new AtomicLong();

        public Version( long loadVersion ) {
            this.loadVersion = loadVersion;
        }

        public long getLoadVersion() {
            return loadVersion;
        }

        public void markChanged() {
            changeCount.incrementAndGet();
        }

        public long getChangeCount() {
            return changeCount.get();
        }

        @Override
        public String toString() {
            return "Version[loadVersion=" + loadVersion + ", changeCount=" + changeCount.get() + "]";
        }
    }
}
