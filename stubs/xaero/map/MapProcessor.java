// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.map;

import xaero.map.world.MapWorld;

/** Stand-in for Xaero's World Map processor. */
public class MapProcessor {
    private final MapWorld mapWorld = new MapWorld();

    public MapWorld getMapWorld() {
        return mapWorld;
    }
}
