package civil.compat.bandsync;

import civil.config.CivilConfig;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Client config toggles that can withhold chunk band demand for specific map consumers.
 */
public final class ChunkBandClientConsumerGates {
	private ChunkBandClientConsumerGates() {}

	/**
	 * The supplier is read on every check, so config toggles take effect without rebuilding GATED.
	 */
	public record Gate(String consumerId, BooleanSupplier civilClientEnabled) {}

	/**
	 * Both Xaero's consumers share the single Xaero's toggle.
	 */
	public static final List<Gate> GATED = List.of(
			new Gate(ChunkBandConsumers.JOURNEY_MAP, () -> CivilConfig.chunkBandClientEnabledJourneyMap),
			new Gate(ChunkBandConsumers.XAEROS_MINIMAP, () -> CivilConfig.chunkBandClientEnabledXaeros),
			new Gate(ChunkBandConsumers.XAEROS_WORLDMAP, () -> CivilConfig.chunkBandClientEnabledXaeros));

	/**
	 * @return true if this consumer is gated and its Civil client toggle is off.
	 */
	public static boolean isBlockedFromAcquire(String consumerId) {
		// The first matching gate decides. Consumer ids not listed are never blocked.
		for (Gate g : GATED) {
			if (g.consumerId().equals(consumerId)) {
				return !g.civilClientEnabled().getAsBoolean();
			}
		}

		return false;
	}
}
