// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.common.minimap.highlight;

/** Stand-in for Xaero's minimap highlight handler: its registry and a count of refresh requests. */
public class DimensionHighlighterHandler {
    private final HighlighterRegistry registry;
    private int refreshRequests;

    public DimensionHighlighterHandler(HighlighterRegistry registry) {
        this.registry = registry;
    }

    public HighlighterRegistry getRegistry() {
        return registry;
    }

    public void requestRefresh() {
        refreshRequests++;
    }

    public int refreshRequests() {
        return refreshRequests;
    }
}
