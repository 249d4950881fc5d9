// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.map.highlight;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for Xaero's World Map chunk highlighter: colours per chunk in resultStore, region hashes and tooltips. */
public abstract class ChunkHighlighter {
    protected final int[] resultStore = new int[5];
    protected final boolean coveringOutsideDiscovered;

    protected ChunkHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract int calculateRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ);

    public abstract boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    protected abstract int[] getColors(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract Component getChunkHighlightBluntTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract void addMinimapBlockHighlightTooltips(List<Component> lines, ResourceKey<Level> dimension, int chunkX, int chunkZ, int subCell);
}
