// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.map.world;

/** Stand-in for Xaero's World Map world: the dimension being shown. */
public class MapWorld {
    private final MapDimension currentDimension = new MapDimension();

    public MapDimension getCurrentDimension() {
        return currentDimension;
    }
}
