// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.client;

import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.PolygonOverlay;

/** Stand-in for the client API that JourneyMap hands its plugins: keeps the overlays shown on the map. */
public class ClientAPI implements IClientAPI {
    private final List<PolygonOverlay> shown = new ArrayList<>();
    /** The player's choice in JourneyMap's settings to show other mods' polygons. */
    public boolean acceptsPolygons = true;

    public List<PolygonOverlay> shown() {
        return shown;
    }

    @Override
    public void show(PolygonOverlay overlay) {
        shown.add(overlay);
    }

    @Override
    public void remove(PolygonOverlay overlay) {
        shown.remove(overlay);
    }

    @Override
    public void removeAll(String modId, DisplayType type) {
        shown.removeIf(o -> o.getModId().equals(modId));
    }

    @Override
    public boolean playerAccepts(String modId, DisplayType type) {
        return acceptsPolygons;
    }
}
