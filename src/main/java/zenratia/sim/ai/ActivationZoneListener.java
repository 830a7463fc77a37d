package zenratia.sim.ai;

/**
 *  Told when a zone (a world column, by ColumnId id) gets its first player
 *  or loses its last one.
 */
public interface ActivationZoneListener {

    /**
     * Paired with deactivateZone for the same id when the last player leaves.
     */
    public void activateZone( long zoneId );

    public void deactivateZone( long zoneId );
}
