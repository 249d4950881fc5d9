/*
 * Holds Civil's settings as public static fields that other code reads directly, and a
 * ModConfigSpec built from their initial values, so each default is written once. The entry point
 * registers SPEC and routes load and reload events here. copyFromSpec then copies every spec value
 * into the fields, but only for events about this SPEC. A reload on the physical client also
 * notifies ChunkBandSubscriptionHub.
 */
package civil.config;

import civil.CivilPlatform;
import civil.compat.bandsync.ChunkBandSubscriptionHub;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Civil's settings. The static fields hold the defaults until the config file is loaded, and are
 * read directly on both sides; the spec below fills them on load and reload.
 */
public final class CivilConfig {
    public static boolean chunkBandSyncEnabled = true;
    public static int chunkBandIntervalTicks = 20;
    public static int chunkBandRadiusChunks = 8;
    public static boolean chunkBandClientEnabledJourneyMap = true;
    public static boolean chunkBandClientEnabledXaeros = true;
    /** Band colours are ARGB; the alpha is the overlay's opacity. */
    public static int chunkBandColorHigh = 0x6633CC33;
    public static int chunkBandColorZone = 0x663399FF;
    public static int chunkBandColorMonster = 0x66CC3333;

    /**
     * These static fields must come after the public defaults above, because each define reads the
     * field's current value as its default, and static initialisers run in textual order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final ModConfigSpec.BooleanValue SYNC_ENABLED = BUILDER.define("chunkBandSyncEnabled", chunkBandSyncEnabled);
    /**
     * The interval is held to 1–1200 ticks and the radius to 0–32 chunks.
     */
    private static final ModConfigSpec.IntValue INTERVAL_TICKS = BUILDER.defineInRange("chunkBandIntervalTicks", chunkBandIntervalTicks, 1, 1200);
    private static final ModConfigSpec.IntValue RADIUS_CHUNKS = BUILDER.defineInRange("chunkBandRadiusChunks", chunkBandRadiusChunks, 0, 32);
    private static final ModConfigSpec.BooleanValue CLIENT_ENABLED_JOURNEY_MAP = BUILDER.define("chunkBandClientEnabledJourneyMap", chunkBandClientEnabledJourneyMap);
    private static final ModConfigSpec.BooleanValue CLIENT_ENABLED_XAEROS = BUILDER.define("chunkBandClientEnabledXaeros", chunkBandClientEnabledXaeros);
    /**
     * Colours take the whole int range because an ARGB value with alpha 0x80 or above is a
     * negative int. The default 0x6633CC33 is positive, but 0xFF33CC33 would be -13382605.
     */
    private static final ModConfigSpec.IntValue COLOR_HIGH = BUILDER.defineInRange("chunkBandColorHigh", chunkBandColorHigh, Integer.MIN_VALUE, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue COLOR_ZONE = BUILDER.defineInRange("chunkBandColorZone", chunkBandColorZone, Integer.MIN_VALUE, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue COLOR_MONSTER = BUILDER.defineInRange("chunkBandColorMonster", chunkBandColorMonster, Integer.MIN_VALUE, Integer.MAX_VALUE);
    /**
     * Built after every define, so the spec holds all eight entries.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private CivilConfig() {}

    public static void onLoad(ModConfigEvent.Loading event) {
        copyFromSpec(event);
    }

    /** A reload on the physical client also lets the band subscriptions follow the new toggles. */
    public static void onReload(ModConfigEvent.Reloading event) {
        if (copyFromSpec(event) && CivilPlatform.isPhysicalClient()) {
            ChunkBandSubscriptionHub.onCivilConfigReloaded();
        }
    }

    /**
     * Returns false and changes nothing when the event concerns another config, so onReload
     * notifies the hub only for this SPEC.
     */
    private static boolean copyFromSpec(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) {
            return false;
        }
        chunkBandSyncEnabled = SYNC_ENABLED.get();
        chunkBandIntervalTicks = INTERVAL_TICKS.get();
        chunkBandRadiusChunks = RADIUS_CHUNKS.get();
        chunkBandClientEnabledJourneyMap = CLIENT_ENABLED_JOURNEY_MAP.get();
        chunkBandClientEnabledXaeros = CLIENT_ENABLED_XAEROS.get();
        chunkBandColorHigh = COLOR_HIGH.get();
        chunkBandColorZone = COLOR_ZONE.get();
        chunkBandColorMonster = COLOR_MONSTER.get();
        return true;
    }
}
