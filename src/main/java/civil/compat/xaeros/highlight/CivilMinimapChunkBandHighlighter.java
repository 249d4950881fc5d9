/*
 * Feeds Civil's chunk bands into Xaero's minimap as flat per-chunk tints. Each query first checks
 * the minimap gate in XaerosChunkBandHooks. It then turns the level key into a dimension id string
 * and reads bands from ChunkBandClientCache through the shared support helpers.
 */
package civil.compat.xaeros.highlight;

import civil.compat.bandsync.ChunkBandClientCache;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.common.minimap.highlight.ChunkHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

/**
 * Xaero minimap {@link ChunkHighlighter}: tints per-chunk from {@link ChunkBandClientCache} when
 * both Xaero mods are loaded and the minimap consumer is subscribed. Adds no tooltips and fills
 * a uniform color per chunk.
 */
public final class CivilMinimapChunkBandHighlighter extends ChunkHighlighter {
    public CivilMinimapChunkBandHighlighter() {
        super(false);
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> levelKey, int regionX, int regionZ) {
        // Scans all 32 by 32 chunks of the region through the support helper and stops at the
        // first overlay band.
        if (!CivilXaeroChunkBandHighlightSupport.minimapGateOk()) {
            return false;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        return CivilXaeroChunkBandHighlightSupport.regionHasAnyHighlight(dim, regionX, regionZ);
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        if (!CivilXaeroChunkBandHighlightSupport.minimapGateOk()) {
            return false;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        // Only bands 3, 4 and 6 count as highlit; any other value gives false.
        byte b = ChunkBandClientCache.getBand(dim, chunkX, chunkZ);
        return CivilXaeroChunkBandHighlightSupport.isOverlayBand(b);
    }

    @Override
    protected int[] getColors(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        if (!CivilXaeroChunkBandHighlightSupport.minimapGateOk()) {
            return null;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        byte b = ChunkBandClientCache.getBand(dim, chunkX, chunkZ);
        if (!CivilXaeroChunkBandHighlightSupport.isOverlayBand(b)) {
            return null;
        }
        // The configured ARGB color is converted into Xaero's byte order before filling. The same
        // resultStore array is filled and returned on every call, so each call overwrites the
        // previous result. Non-overlay bands return null instead.
        int xaeroColor = CivilXaeroChunkBandHighlightSupport.xaeroColorForBand(b);
        CivilXaeroChunkBandHighlightSupport.fillUniformChunkColors(this.resultStore, xaeroColor);
        return this.resultStore;
    }

    @Override
    public void addChunkHighlightTooltips(
            InfoDisplayCompiler compiler, ResourceKey<Level> levelKey, int chunkX, int chunkZ, int subCell) {
        // No tooltips on the minimap.
    }
}
