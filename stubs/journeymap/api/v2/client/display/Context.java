// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client.display;

/** Stand-in for JourneyMap's display contexts. */
public interface Context {
    enum MapType {
        Day, Night, Underground, Topo, Biome
    }

    enum UI {
        Fullscreen, Minimap, Webmap
    }
}
