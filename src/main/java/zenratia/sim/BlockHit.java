package zenratia.sim;

/**
 *  Registered for the network in ClientComponents; no member is used yet.
 */
public class BlockHit {

    /**
     * The network serializer needs a public no-argument constructor.
     */
    public BlockHit() {
    }
}
