package xaero.map.world;

/** Stand-in for Xaero's World Map world: the dimension being shown. */
public class MapWorld {
    private final MapDimension currentDimension = new MapDimension();

    public MapDimension getCurrentDimension() {
        return currentDimension;
    }
}
