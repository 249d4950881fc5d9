// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.map.world;

import xaero.map.highlight.DimensionHighlighterHandler;
import xaero.map.highlight.HighlighterRegistry;

/** Stand-in for Xaero's World Map dimension: fills its highlighter registry and owns the highlight handler. */
public class MapDimension {
    private final DimensionHighlighterHandler highlightHandler = new DimensionHighlighterHandler(new HighlighterRegistry());

    public DimensionHighlighterHandler getHighlightHandler() {
        return highlightHandler;
    }
}
