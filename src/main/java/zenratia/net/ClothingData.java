package zenratia.net;

/**
 *  Registered for the network in ClientComponents; no member is used yet.
 */
public class ClothingData {

    /**
     * Public and without arguments so the network serializer can create instances.
     */
    public ClothingData() {
    }
}
