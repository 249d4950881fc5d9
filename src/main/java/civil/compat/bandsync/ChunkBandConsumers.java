package civil.compat.bandsync;

/**
 * Logical consumer ids for chunk band subscriptions.
 */
public final class ChunkBandConsumers {
	private ChunkBandConsumers() {}

	/**
	 * ChunkBandClientConsumerGates matches these ids by exact string equality.
	 */
	public static final String JOURNEY_MAP = "civil:journey_map";
	public static final String XAEROS_MINIMAP = "civil:xaeros_minimap";
	public static final String XAEROS_WORLDMAP = "civil:xaeros_worldmap";
}
