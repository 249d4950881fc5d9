// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for JourneyMap's PolygonOverlay: a mod's filled polygon in one dimension. */
public class PolygonOverlay {
    private final String modId;
    private final ResourceKey<Level> dimension;
    private final ShapeProperties shapeProperties;
    private final MapPolygon outerArea;
    /**
     * Stored only, and this stub has no getters for them, whereas JourneyMap's overlay uses its
     * active map types and UIs to choose where the overlay is drawn.
     */
    private Context.MapType[] activeMapTypes;
    private Context.UI[] activeUIs;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon outerArea) {
        this.modId = modId;
        this.dimension = dimension;
        this.shapeProperties = shapeProperties;
        this.outerArea = outerArea;
    }

    public String getModId() {
        return modId;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public ShapeProperties getShapeProperties() {
        return shapeProperties;
    }

    public MapPolygon getOuterArea() {
        return outerArea;
    }

    public void setActiveMapTypes(Context.MapType... activeMapTypes) {
        this.activeMapTypes = activeMapTypes;
    }

    public void setActiveUIs(Context.UI... activeUIs) {
        this.activeUIs = activeUIs;
    }
}
