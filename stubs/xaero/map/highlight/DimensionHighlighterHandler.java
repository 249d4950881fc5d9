// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.map.highlight;

/** Stand-in for Xaero's World Map highlight handler: its registry and a count of hash clears. */
public class DimensionHighlighterHandler {
    private final HighlighterRegistry registry;
    private int hashClears;

    public DimensionHighlighterHandler(HighlighterRegistry registry) {
        this.registry = registry;
    }

    public HighlighterRegistry getRegistry() {
        return registry;
    }

    public void clearCachedHashes() {
        hashClears++;
    }

    public int hashClears() {
        return hashClears;
    }
}
