/*
 * Adds Civil's chunk-band highlighters to the Xaero minimap and world map registries passed in by
 * the caller.
 */
package civil.compat.xaeros.highlight;

import civil.CivilPlatform;

import xaero.common.minimap.highlight.HighlighterRegistry;

/** Registers Civil chunk-band highlighters with Xaero's minimap and world map when both mods are loaded. */
public final class CivilXaeroChunkBandHighlighters {
    private CivilXaeroChunkBandHighlighters() {}

    public static void registerMinimap(HighlighterRegistry registry) {
        // Mod presence is checked here as well as in the hooks, so a highlighter is registered
        // only when both mods are loaded. The world map method makes the same check.
        if (!CivilPlatform.isModLoaded("xaerominimap")
                || !CivilPlatform.isModLoaded("xaeroworldmap")) {
            return;
        }
        registry.register(new CivilMinimapChunkBandHighlighter());
    }

    public static void registerWorldMap(xaero.map.highlight.HighlighterRegistry registry) {
        if (!CivilPlatform.isModLoaded("xaerominimap")
                || !CivilPlatform.isModLoaded("xaeroworldmap")) {
            return;
        }
        registry.register(new CivilWorldMapChunkBandHighlighter());
    }
}
