// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

/** Stand-in for Xaero's minimap processor. */
public class MinimapProcessor {
    private final MinimapWriter minimapWriter = new MinimapWriter();

    public MinimapWriter getMinimapWriter() {
        return minimapWriter;
    }
}
