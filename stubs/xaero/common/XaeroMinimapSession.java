// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.common;

import xaero.common.minimap.MinimapProcessor;

/** Stand-in for Xaero's Minimap session: the latest one started is current. */
public class XaeroMinimapSession {
    private static XaeroMinimapSession current;
    private final MinimapProcessor minimapProcessor = new MinimapProcessor();

    public XaeroMinimapSession() {
        current = this;
    }

    public static XaeroMinimapSession getCurrentSession() {
        return current;
    }

    public MinimapProcessor getMinimapProcessor() {
        return minimapProcessor;
    }
}
