// Stand-in for the block physics extension's CellArrayFunctions (written from this project's callers; not the maker's library).
package com.simsilica.ext.mblock;

import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 *  Loader functions that find a CellArray for a name, or give null.
 */
public class CellArrayFunctions {

    private CellArrayFunctions() {
    }

    /**
     *  Returns the first non-null result of the functions, in order.
     */
    @SafeVarargs
    public static Function<String, CellArray> chain( Function<String, CellArray>... functions ) {
        return name -> {
            for( Function<String, CellArray> f : functions ) {
                CellArray result = f.apply(name);
                if( result != null ) {
                    return result;
                }
            }
            return null;
        };
    }

    /**
     *  Loads "&lt;name&gt;.blocks" classpath resources: three sizes x y z, then
     *  x*y*z cell values in the order for y, for z, for x; all whitespace
     *  separated, lines starting with '#' are comments.  Null for other names
     *  and missing resources.
     */
    public static Function<String, CellArray> blocksResource() {
        return name -> {
            if( !name.endsWith(".blocks") ) {
                return null;
            }
            try( InputStream in = CellArrayFunctions.class.getResourceAsStream("/" + name) ) {
                if( in == null ) {
                    return null;
                }
                return readBlocks(in);
            } catch( IOException e ) {
                throw new UncheckedIOException("Error reading:" + name, e);
            }
        };
    }

    private static CellArray readBlocks( InputStream in ) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<Integer> values = new ArrayList<>();
        String line;
        while( (line = reader.readLine()) != null ) {
            line = line.trim();
            if( line.isEmpty() || line.startsWith("#") ) {
                continue;
            }
            for( String token : line.split("\\s+") ) {
                values.add(Integer.parseInt(token));
            }
        }
        CellArray cells = new CellArray(values.get(0), values.get(1), values.get(2));
        int index = 3;
        for( int y = 0; y < cells.getSizeY(); y++ ) {
            for( int z = 0; z < cells.getSizeZ(); z++ ) {
                for( int x = 0; x < cells.getSizeX(); x++ ) {
                    cells.setCell(x, y, z, values.get(index++));
                }
            }
        }
        return cells;
    }

    /**
     *  Answers "&lt;id&gt;.cells" names from the storage; null for other names.
     */
    public static Function<String, CellArray> cellArrayStorage( Function<CellArrayId, CellArray> storage ) {
        return name -> {
            if( !name.endsWith(".cells") ) {
                return null;
            }
            String id = name.substring(0, name.length() - ".cells".length());
            try {
                return storage.apply(CellArrayId.parse(id));
            } catch( NumberFormatException e ) {
                return null;
            }
        };
    }

    /**
     *  Keeps the first non-null result per name and gives that same object
     *  from then on; null results are not kept.
     */
    public static Function<String, CellArray> singletonCache( Function<String, CellArray> delegate ) {
        Map<String, CellArray> cache = new ConcurrentHashMap<>();
        return name -> cache.computeIfAbsent(name, delegate);
    }
}
