// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.common.minimap.highlight;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Xaero's minimap highlighter registry. */
public class HighlighterRegistry {
    private final List<ChunkHighlighter> highlighters = new ArrayList<>();

    public void register(ChunkHighlighter highlighter) {
        highlighters.add(highlighter);
    }

    public List<ChunkHighlighter> getHighlighters() {
        return highlighters;
    }
}
