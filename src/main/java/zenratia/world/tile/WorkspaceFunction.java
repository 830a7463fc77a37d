package zenratia.world.tile;

import java.util.function.Consumer;

/**
 *  Run by the SedectileManager on the workspace of each sedectile it builds, to place
 *  features (points of interest, towns...) through Workspace.addFeature().
 */
public interface WorkspaceFunction extends Consumer<Workspace> {
}
