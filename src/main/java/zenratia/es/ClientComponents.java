/*
 * Registers the component and data classes that are sent over the network with the jME serializer.
 * Each class gets a FieldSerializer, so its fields are written and read by reflection.
 * registerSerializers keeps no state, but it must run before any of these classes are sent or
 * received. jME gives each registered class an id in registration order, so client and server need
 * the same list in the same order.
 */
package zenratia.es;

import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.FieldSerializer;

import zenratia.es.debug.DebugShape;
import zenratia.net.AssemblyBlueprintData;
import zenratia.net.BlueprintData;
import zenratia.net.ClothingData;
import zenratia.sim.BlockHit;
import zenratia.sim.ObjectHit;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientComponents {
    
    static Logger log = LoggerFactory.getLogger(ClientComponents.class);
 
    /**
     * Call before the network connection starts. A class missing from this list cannot be written
     * by the serializer, so every class sent to clients must appear here.
     */
    public static void registerSerializers() {
        
        // Append new classes at the end rather than inserting them partway through, so every
        // earlier class keeps its id on both ends.
        Serializer.registerClass(MovementInput.class, new FieldSerializer() );
        Serializer.registerClass(CreationTime.class, new FieldSerializer() );
        Serializer.registerClass(WorldSeed.class, new FieldSerializer() );
        Serializer.registerClass(WorldAge.class, new FieldSerializer() );
        Serializer.registerClass(Holding.class, new FieldSerializer() );
        Serializer.registerClass(ContainedIn.class, new FieldSerializer() );
        Serializer.registerClass(ObjectVolume.class, new FieldSerializer() );
        Serializer.registerClass(ContainerVolume.class, new FieldSerializer() );
        Serializer.registerClass(ObjectFocus.class, new FieldSerializer() );
        // Hit results from the simulation package, net data classes and debug shapes are
        // registered here alongside entity components because they use the same serializer.
        Serializer.registerClass(BlockHit.class, new FieldSerializer() );
        Serializer.registerClass(ObjectHit.class, new FieldSerializer() );
        Serializer.registerClass(ObjectName.class, new FieldSerializer() );
        Serializer.registerClass(BlueprintInfo.class, new FieldSerializer() );
        // Each blueprint or clothing info component is registered together with its matching data
        // class from the net package.
        Serializer.registerClass(BlueprintData.class, new FieldSerializer() );
        Serializer.registerClass(ClothingInfo.class, new FieldSerializer() );
        Serializer.registerClass(ClothingData.class, new FieldSerializer() );
        Serializer.registerClass(WornBy.class, new FieldSerializer() );
        Serializer.registerClass(ClaimArea.class, new FieldSerializer() );
        Serializer.registerClass(ClaimMarker.class, new FieldSerializer() );
        Serializer.registerClass(ClaimPermissions.class, new FieldSerializer() );
        Serializer.registerClass(ClaimType.class, new FieldSerializer() );
        Serializer.registerClass(OwnedBy.class, new FieldSerializer() );
        Serializer.registerClass(ObjectTypeInfo.class, new FieldSerializer() );
        Serializer.registerClass(MapMarker.class, new FieldSerializer() );
        Serializer.registerClass(CustomMapMarker.class, new FieldSerializer() );
        Serializer.registerClass(MapToolType.class, new FieldSerializer() );
        Serializer.registerClass(CustomMapLine.class, new FieldSerializer() );
        Serializer.registerClass(SoundInfo.class, new FieldSerializer() );
        Serializer.registerClass(Race.class, new FieldSerializer() );
        Serializer.registerClass(HairColor.class, new FieldSerializer() );
        Serializer.registerClass(SkinColor.class, new FieldSerializer() );
        Serializer.registerClass(SkinVariation.class, new FieldSerializer() );
        Serializer.registerClass(Morph.class, new FieldSerializer() );
        Serializer.registerClass(AssemblyBlueprintInfo.class, new FieldSerializer() );        
        Serializer.registerClass(AssemblyBlueprintData.class, new FieldSerializer() );        
        Serializer.registerClass(StatusText.class, new FieldSerializer() );
        Serializer.registerClass(CharacterName.class, new FieldSerializer() );
        Serializer.registerClass(DebugText.class, new FieldSerializer() );
        Serializer.registerClass(CharacterRelationship.class, new FieldSerializer() );
        Serializer.registerClass(DebugShape.class, new FieldSerializer() );
        Serializer.registerClass(SubstanceCounter.class, new FieldSerializer() );
    }
}
