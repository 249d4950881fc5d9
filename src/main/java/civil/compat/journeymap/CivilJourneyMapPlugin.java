/*
 * Connects the chunk-band client cache to JourneyMap's polygon overlays. initialize stores the API
 * handle and registers three listeners: tint deltas, full-map refreshes and JourneyMap mapping
 * events. Starting a mapping session acquires the JOURNEY_MAP subscription and redraws every
 * polygon from the cache. Stopping a session releases the subscription and clears the polygons.
 * The delta and refresh callbacks only pass work to JourneyMapChunkBandOverlayRenderer while the
 * config flag is on and the subscription is held. The api field stays null until initialize runs,
 * so each handler checks it first.
 */
package civil.compat.journeymap;

import civil.compat.bandsync.ChunkBandClientCache;
import civil.compat.bandsync.ChunkBandConsumers;
import civil.compat.bandsync.ChunkBandSubscriptionHub;
import civil.compat.bandsync.ChunkBandTintPayload;
import civil.config.CivilConfig;

import java.util.function.Consumer;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.JourneyMapPlugin;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.common.event.ClientEventRegistry;

@JourneyMapPlugin(apiVersion = "2.0.0")
public final class CivilJourneyMapPlugin implements IClientPlugin {
    private IClientAPI api;
    private final Consumer<ChunkBandTintPayload> tintPayloadListener = this::handleTintPayload;
    private final Runnable fullMapListener = this::handleFullMapRefresh;

    @Override
    public void initialize(IClientAPI jmClientApi) {
        this.api = jmClientApi;
        ChunkBandClientCache.addTintPayloadListener(tintPayloadListener);
        ChunkBandClientCache.addFullMapListener(fullMapListener);
        // Events are subscribed under the same "civil" id that getModId returns and that all
        // polygon removals use.
        ClientEventRegistry.MAPPING_EVENT.subscribe("civil", this::handleMappingEvent);
    }

    @Override
    public String getModId() {
        return "civil";
    }

    private void handleMappingEvent(final MappingEvent event) {
        if (event.getStage() == MappingEvent.Stage.MAPPING_STARTED) {
            // The session flag is set before the config check, so the hub sees an active session
            // even when overlays are disabled.
            ChunkBandSubscriptionHub.setJourneyMapMappingSessionActive(true);
            // When disabled, no subscription is acquired and any polygons left over are removed.
            // The renderer's tracking is cleared with them, so it does not keep overlays
            // JourneyMap no longer shows.
            if (!CivilConfig.chunkBandClientEnabledJourneyMap) {
                if (api != null) {
                    api.removeAll("civil", DisplayType.Polygon);
                    JourneyMapChunkBandOverlayRenderer.clearPolygonTracking();
                }
                return;
            }
            // The subscription is acquired before the rebuild so that later delta payloads pass
            // the isHeld checks here and in the renderer.
            ChunkBandSubscriptionHub.acquire(ChunkBandConsumers.JOURNEY_MAP);
            JourneyMapChunkBandOverlayRenderer.fullRebuildFromCache(api);
        } else if (event.getStage() == MappingEvent.Stage.MAPPING_STOPPED) {
            ChunkBandSubscriptionHub.setJourneyMapMappingSessionActive(false);
            // After release, tint payloads are dropped until the next MAPPING_STARTED.
            ChunkBandSubscriptionHub.release(ChunkBandConsumers.JOURNEY_MAP);
            if (api != null) {
                api.removeAll("civil", DisplayType.Polygon);
                JourneyMapChunkBandOverlayRenderer.clearPolygonTracking();
            }
        }
    }

    private void handleTintPayload(final ChunkBandTintPayload payload) {
        if (api == null) {
            return;
        }
        // A delta is ignored, not cleared, when the flag is off or the subscription is not held.
        // Existing polygons stay until a full refresh or a session stop.
        if (!CivilConfig.chunkBandClientEnabledJourneyMap || !ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP)) {
            return;
        }
        JourneyMapChunkBandOverlayRenderer.applyDelta(api, payload);
    }

    private void handleFullMapRefresh() {
        if (api == null) {
            return;
        }
        // Unlike a delta, a full refresh in this state actively wipes the "civil" polygons and
        // their tracking.
        if (!CivilConfig.chunkBandClientEnabledJourneyMap || !ChunkBandSubscriptionHub.isHeld(ChunkBandConsumers.JOURNEY_MAP)) {
            api.removeAll("civil", DisplayType.Polygon);
            JourneyMapChunkBandOverlayRenderer.clearPolygonTracking();
            return;
        }
        JourneyMapChunkBandOverlayRenderer.fullRebuildFromCache(api);
    }
}
