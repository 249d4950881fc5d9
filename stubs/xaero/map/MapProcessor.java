package xaero.map;

import xaero.map.world.MapWorld;

/** Stand-in for Xaero's World Map processor. */
public class MapProcessor {
    private final MapWorld mapWorld = new MapWorld();

    public MapWorld getMapWorld() {
        return mapWorld;
    }
}
