/*
 * A static listener registry for map tint changes. publish hands each Payload to every listener
 * added through addListener, in the order they were added, on the caller's thread. With no
 * listeners it returns at once. The copy-on-write list lets listeners be added while a publish is
 * iterating.
 */
package civil.compat.moonlight;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * 施工图颜色变更的弱依赖入口：通过 {@link #publish} 分发给经 {@link #addListener} 注册的监听器。
 */
public final class CivilMapTintMoonlightSpi {
    /**
     * Written as CvSchema by CivilTintMapData.save.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * One map pixel's change: the map it belongs to, its 0..127 coordinates, its band and its edge
     * flag.
     */
    public record Payload(
        MapItemSavedData mapData,
        MapId mapId,
        int mapX,
        int mapY,
        byte band,
        boolean edge,
        int schemaVersion
    ) {}

    private static final List<Consumer<Payload>> LISTENERS = new CopyOnWriteArrayList<>();

    /** 由 {@code MoonlightMapCompatBootstrap} 在注册 Type 后置 true。 */
    private static volatile boolean moonlightParallelTintActive;

    private CivilMapTintMoonlightSpi() {
    }

    public static void addListener(Consumer<Payload> listener) {
        LISTENERS.add(listener);
    }

    public static boolean hasListeners() {
        return !LISTENERS.isEmpty();
    }

    public static void publish(Payload payload) {
        if (LISTENERS.isEmpty()) {
            return;
        }
        for (Consumer<Payload> c : LISTENERS) {
            c.accept(payload);
        }
    }

    public static void setMoonlightParallelTintActive(boolean active) {
        moonlightParallelTintActive = active;
    }

    public static boolean isMoonlightParallelTintActive() {
        return moonlightParallelTintActive;
    }
}
