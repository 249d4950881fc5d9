// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.common.minimap.write;

import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;

/** Stand-in for Xaero's minimap writer: fills its highlighter registry and owns the highlight handler. */
public class MinimapWriter {
    private final DimensionHighlighterHandler dimensionHighlightHandler = new DimensionHighlighterHandler(new HighlighterRegistry());

    public DimensionHighlighterHandler getDimensionHighlightHandler() {
        return dimensionHighlightHandler;
    }
}
