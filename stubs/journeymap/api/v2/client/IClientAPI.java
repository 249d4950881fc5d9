// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.PolygonOverlay;

/** Stand-in for JourneyMap's client API: shows and removes a plugin's overlays. */
public interface IClientAPI {
    void show(PolygonOverlay overlay);

    void remove(PolygonOverlay overlay);

    void removeAll(String modId, DisplayType type);

    boolean playerAccepts(String modId, DisplayType type);
}
