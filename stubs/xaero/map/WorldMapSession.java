// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.map;

/** Stand-in for Xaero's World Map session: the latest one started is current. */
public class WorldMapSession {
    private static WorldMapSession current;
    private final MapProcessor mapProcessor = new MapProcessor();

    public WorldMapSession() {
        current = this;
    }

    public static WorldMapSession getCurrentSession() {
        return current;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
