/*
 * Builds the registry that turns shape names into MBlockShape collision shapes, for the server or
 * for a client. The two entry points differ only in where subassemblies and cell arrays come from:
 * the server reads WorldManager storage, and a client asks its DataSession. "sphere" gets its own
 * factory, and the registry's default factory is a composite holding the assembly, rig, j3o,
 * fabric and block factories. The block factory loads cell arrays through a chain of loaders
 * wrapped in a singleton cache.
 */
package zenratia.shape;

import com.simsilica.es.EntityData;
import com.simsilica.ext.mblock.BlockShapeFactory;
import com.simsilica.ext.mblock.CellArrayFunctions;
import com.simsilica.ext.mblock.SphereFactory;
import com.simsilica.ext.mphys.CompositeShapeFactory;
import com.simsilica.ext.mphys.ShapeFactoryRegistry;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mblock.phys.MBlockShape;

import java.util.function.Function;

import zenratia.assembly.AssemblyShapeFactory;
import zenratia.assembly.Subassembly;
import zenratia.assembly.db.SubassemblyId;
import zenratia.net.DataSession;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeRegistryBuilder {

    static Logger log = LoggerFactory.getLogger(ShapeRegistryBuilder.class);

    public static ShapeFactoryRegistry<MBlockShape> serverRegistry( WorldManager worldManager ) {
        return createRegistry(worldManager.getEntityData(),
                              worldManager.getSubassemblyStorage(),
                              worldManager.getCellArrayStorage());
    }

    /**
     * Each lookup calls the DataSession at the moment a shape needs the data, so nothing is
     * fetched while the registry is being built.
     */
    public static ShapeFactoryRegistry<MBlockShape> clientRegistry( EntityData ed, DataSession dataSession ) {
        return createRegistry(ed,
                              new Function<SubassemblyId, Subassembly>() {
                                  @Override
                                  public Subassembly apply( SubassemblyId id ) {
                                      return dataSession.getSubassembly(id);
                                  }
                              },
                              new Function<CellArrayId, CellArray>() {
                                  @Override
                                  public CellArray apply( CellArrayId id ) {
                                      return dataSession.getCellArray(id);
                                  }
                              });
    }

    public static ShapeFactoryRegistry<MBlockShape> createRegistry( EntityData ed,
                                                                    Function<SubassemblyId, Subassembly> subStorage,
                                                                    Function<CellArrayId, CellArray> cellStorage ) {
        ShapeFactoryRegistry<MBlockShape> shapeFactory = new ShapeFactoryRegistry<>();

        // Registered under "sphere"; what the registry doesn't find registered goes to the default
        // factory set below.
        shapeFactory.registerFactory("sphere", new SphereFactory());

        CompositeShapeFactory<MBlockShape> chain = new CompositeShapeFactory<>();
        shapeFactory.setDefaultFactory(chain);
        // Delegates are added in a fixed order, assembly first and block last; the same
        // cellStorage function feeds both the assembly and the fabric factories.
        chain.addDelegate(new AssemblyShapeFactory(subStorage, cellStorage));
        chain.addDelegate(new RigShapeFactory());
        chain.addDelegate(new J3oShapeFactory());
        chain.addDelegate(new FabricShapeFactory(cellStorage));

        // The block shape factory is the last delegate in the chain
        BlockShapeFactory blockFactory = new BlockShapeFactory();
        chain.addDelegate(blockFactory);

        // Cell arrays come from fax blocks, block resources, or cell array storage,
        // with a singleton cache wrapped around the whole chain
        Function<String, CellArray> loaders = CellArrayFunctions.chain(
                new FaxBlocksFunction(),
                CellArrayFunctions.blocksResource(),
                CellArrayFunctions.cellArrayStorage(cellStorage));

        // blockFactory is given its loader after it has joined the chain, which works because the
        // chain holds this same instance.
        blockFactory.addDelegate(CellArrayFunctions.singletonCache(loaders));

        return shapeFactory;
    }
}
