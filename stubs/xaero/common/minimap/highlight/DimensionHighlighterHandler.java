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
