/*
 * Feeds Civil's chunk bands into Xaero's world map as per-chunk tints with tooltips. Queries
 * follow the same path as the minimap highlighter but check the world-map gate.
 * calculateRegionHash mixes the region's band content with the cache's overlay stamp, so a band
 * change yields a different region hash.
 */
package civil.compat.xaeros.highlight;

import civil.compat.bandsync.ChunkBandClientCache;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.ChunkHighlighter;

/**
 * World map {@link ChunkHighlighter}: uniform per-chunk tint from {@link ChunkBandClientCache},
 * with a tooltip per band. Region hash uses {@link ChunkBandClientCache#overlayStamp()}.
 */
public final class CivilWorldMapChunkBandHighlighter extends ChunkHighlighter {
    public CivilWorldMapChunkBandHighlighter() {
        super(false);
    }

    @Override
    public int calculateRegionHash(ResourceKey<Level> levelKey, int regionX, int regionZ) {
        // With the gate closed, every region hashes to 0 and the other queries report no
        // highlights.
        if (!CivilXaeroChunkBandHighlightSupport.worldMapGateOk()) {
            return 0;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        // Folds all 1024 band bytes of the region. The overlay stamp is added afterwards, so a
        // stamp change alone alters the hash even when this region's bytes are unchanged.
        int content = CivilXaeroChunkBandHighlightSupport.regionContentHash(dim, regionX, regionZ);
        // Band content and the overlay stamp make the hash change when client bands change.
        return (31 * dim.hashCode()) + (31 * regionX) + regionZ + (31 * content)
                + ChunkBandClientCache.overlayStamp();
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> levelKey, int regionX, int regionZ) {
        if (!CivilXaeroChunkBandHighlightSupport.worldMapGateOk()) {
            return false;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        // Returns true at the first chunk in the 32 by 32 region whose band is 3, 4 or 6.
        return CivilXaeroChunkBandHighlightSupport.regionHasAnyHighlight(dim, regionX, regionZ);
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        if (!CivilXaeroChunkBandHighlightSupport.worldMapGateOk()) {
            return false;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        byte b = ChunkBandClientCache.getBand(dim, chunkX, chunkZ);
        return CivilXaeroChunkBandHighlightSupport.isOverlayBand(b);
    }

    @Override
    protected int[] getColors(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        if (!CivilXaeroChunkBandHighlightSupport.worldMapGateOk()) {
            return null;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        byte b = ChunkBandClientCache.getBand(dim, chunkX, chunkZ);
        if (!CivilXaeroChunkBandHighlightSupport.isOverlayBand(b)) {
            return null;
        }
        int xaeroColor = CivilXaeroChunkBandHighlightSupport.xaeroColorForBand(b);
        // Fills and returns the shared resultStore, so the next call overwrites this array.
        CivilXaeroChunkBandHighlightSupport.fillUniformChunkColors(this.resultStore, xaeroColor);
        return this.resultStore;
    }

    @Override
    public Component getChunkHighlightSubtleTooltip(
            ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        // The subtle and blunt tooltips give the same text, both taken from tooltipFor.
        return tooltipFor(levelKey, chunkX, chunkZ);
    }

    @Override
    public Component getChunkHighlightBluntTooltip(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        return tooltipFor(levelKey, chunkX, chunkZ);
    }

    @Override
    public void addMinimapBlockHighlightTooltips(
            List<Component> lines, ResourceKey<Level> levelKey, int chunkX, int chunkZ, int subCell) {
        // No minimap block tooltips.
    }

    /**
     * Returns null when the gate is closed or the band has no tooltip. Bands 3, 6 and 4 map to the
     * high, zone and monster translation keys, the same bands isOverlayBand accepts.
     */
    private static Component tooltipFor(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
        if (!CivilXaeroChunkBandHighlightSupport.worldMapGateOk()) {
            return null;
        }
        String dim = CivilXaeroChunkBandHighlightSupport.dimensionId(levelKey);
        byte b = ChunkBandClientCache.getBand(dim, chunkX, chunkZ);
        if (b == 3) {
            return Component.translatable("civil.xaero.tooltip.band.high");
        }
        if (b == 6) {
            return Component.translatable("civil.xaero.tooltip.band.zone");
        }
        if (b == 4) {
            return Component.translatable("civil.xaero.tooltip.band.monster");
        }
        return null;
    }
}
