/*
 * Registers the tint type and subscribes onTintPayload, then sets the SPI's parallel-tint flag;
 * bootstrapped makes later calls return early. For each payload, onTintPayload writes the pixel
 * into that map's CivilTintMapData and marks it dirty for sync. Maps that are not ExpandedMapData,
 * or that have no tint data, are skipped.
 */
package civil.compat.moonlight;

import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * 注册 Moonlight {@link CivilTintMapData} 类型并监听施工图颜色变更；{@link #bootstrap()} 只生效一次。
 */
public final class MoonlightMapCompatBootstrap {
    private static volatile boolean bootstrapped;

    private MoonlightMapCompatBootstrap() {
    }

    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        CivilTintMapData.registerType();
        CivilMapTintMoonlightSpi.addListener(MoonlightMapCompatBootstrap::onTintPayload);
        CivilMapTintMoonlightSpi.setMoonlightParallelTintActive(true);
    }

    private static void onTintPayload(CivilMapTintMoonlightSpi.Payload p) {
        MapItemSavedData data = p.mapData();
        if (!(data instanceof ExpandedMapData)) {
            return;
        }
        var type = CivilTintMapData.tintType();
        if (type == null) {
            return;
        }
        // Returns null when no tint data is attached to this map; that case is skipped.
        CivilTintMapData tint = type.get(data);
        if (tint == null) {
            return;
        }
        tint.recordPixel(p.mapX(), p.mapY(), p.band(), p.edge());
        // Marking dirty after recording the pixel makes the next update patch include it.
        tint.markDirtyOn(data);
    }
}
