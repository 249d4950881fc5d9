// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client.model;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Stand-in for JourneyMap's MapPolygon: the corner points. */
public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(BlockPos... points) {
        this.points = List.of(points);
    }

    public List<BlockPos> getPoints() {
        return points;
    }
}
