/*
 * Holds client chunk band bytes in static per-dimension maps from dimension id to packed chunk
 * key. Network payloads enter through apply and disk snapshots through mergePersistedDimension;
 * both drop bytes that are not accepted as stored and remove a dimension left empty. Every
 * mutation ends in notifyListener, which bumps the overlay stamp before running change listeners;
 * callers can poll that stamp or register callbacks. The maps have no locking.
 */
package civil.compat.bandsync;

import civil.map.CivilMapTintLogic;
import civil.map.CivilMapTintPalette;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Client-only store of chunk tint bands received from Civil sync.
 *
 * <p>Only bytes accepted by {@link CivilMapTintPalette#isChunkBandOverlayStored(byte)} are kept; any other byte
 * removes the chunk entry.</p>
 */
public final class ChunkBandClientCache {
	/**
	 * Set as the default return value of every map this class creates, so reading an absent chunk
	 * yields -1 rather than 0.
	 */
	public static final byte MISSING_BAND = (byte) -1;

	/**
	 * A dimension has no entry here until it holds at least one stored band; apply and merge
	 * remove a map again once it is empty.
	 */
	private static final Object2ObjectOpenHashMap<String, Long2ByteOpenHashMap> BY_DIMENSION = new Object2ObjectOpenHashMap<>();

	/**
	 * The lists are copy-on-write, so a listener may add or remove listeners while a notification
	 * loop is running without a ConcurrentModificationException.
	 */
	private static final CopyOnWriteArrayList<Runnable> CHANGE_LISTENERS = new CopyOnWriteArrayList<>();
	private static final CopyOnWriteArrayList<Consumer<ChunkBandTintPayload>> TINT_PAYLOAD_LISTENERS = new CopyOnWriteArrayList<>();
	private static final CopyOnWriteArrayList<Runnable> FULL_MAP_LISTENERS = new CopyOnWriteArrayList<>();

	/** Bumped whenever change listeners are notified. */
	private static final AtomicInteger OVERLAY_STAMP = new AtomicInteger();

	/**
	 * Callers can compare this value with one they saved earlier to detect any change. The int
	 * wraps after overflow, so only equality comparisons stay meaningful.
	 */
	public static int overlayStamp() {
		return OVERLAY_STAMP.get();
	}

	/**
	 * Returns the stored band or {@link #MISSING_BAND}.
	 */
	public static byte getBand(String dimensionId, int chunkX, int chunkZ) {
		Long2ByteOpenHashMap src = BY_DIMENSION.get(dimensionId);
		if (src == null) {
			return MISSING_BAND;
		}

		// An absent chunk falls through to the map's MISSING_BAND default.
		return src.get(CivilMapTintLogic.packChunk(chunkX, chunkZ));
	}

	/** Live map for the dimension; do not mutate. */
	public static Long2ByteOpenHashMap getRawDimensionMap(String dimensionId) {
		// Unlike copyDimensionMap, this returns null for a dimension with no stored bands.
		return BY_DIMENSION.get(dimensionId);
	}

	private static void bumpOverlayStamp() {
		OVERLAY_STAMP.incrementAndGet();
	}

	private ChunkBandClientCache() {}

	public static void addChangeListener(Runnable listener) {
		Objects.requireNonNull(listener, "listener");
		// The contains check makes registration idempotent: a listener equal to one already
		// present is not added twice.
		if (!CHANGE_LISTENERS.contains(listener)) {
			CHANGE_LISTENERS.add(listener);
		}
	}

	public static void removeChangeListener(Runnable listener) {
		if (listener != null) {
			CHANGE_LISTENERS.remove(listener);
		}
	}

	/** Notified after each applied payload. */
	public static void addTintPayloadListener(Consumer<ChunkBandTintPayload> listener) {
		Objects.requireNonNull(listener, "listener");
		if (!TINT_PAYLOAD_LISTENERS.contains(listener)) {
			TINT_PAYLOAD_LISTENERS.add(listener);
		}
	}

	public static void removeTintPayloadListener(Consumer<ChunkBandTintPayload> listener) {
		if (listener != null) {
			TINT_PAYLOAD_LISTENERS.remove(listener);
		}
	}

	public static void addFullMapListener(Runnable listener) {
		Objects.requireNonNull(listener, "listener");
		if (!FULL_MAP_LISTENERS.contains(listener)) {
			FULL_MAP_LISTENERS.add(listener);
		}
	}

	public static void removeFullMapListener(Runnable listener) {
		if (listener != null) {
			FULL_MAP_LISTENERS.remove(listener);
		}
	}

	/**
	 * Clears all caches (e.g. dimension teardown / disconnect).
	 */
	public static void clearAll() {
		// Runs full-map listeners first, then change listeners; tint payload listeners are not
		// called on a clear.
		BY_DIMENSION.clear();
		notifyFullMapListeners();
		notifyListener();
	}

	/**
	 * Bumps {@link #OVERLAY_STAMP} and fires {@link #CHANGE_LISTENERS} / {@link #FULL_MAP_LISTENERS} without a payload.
	 */
	public static void notifyOverlayListeners() {
		notifyFullMapListeners();
		notifyListener();
	}

	/**
	 * Applies one payload (snapshot or delta) to the cache.
	 */
	public static void apply(ChunkBandTintPayload payload) {
		// A map created here is removed again at the end if none of the payload's entries are
		// stored.
		Long2ByteOpenHashMap map = BY_DIMENSION.computeIfAbsent(payload.dimensionId(), d -> {
			Long2ByteOpenHashMap m = new Long2ByteOpenHashMap();
			m.defaultReturnValue(MISSING_BAND);
			return m;
		});

		for (ChunkBandTintPayload.Entry e : payload.entries()) {
			long pk = CivilMapTintLogic.packChunk(e.cx(), e.cz());

			// A rejected byte works as a deletion, so a delta payload can clear a chunk that held
			// a band before.
			if (CivilMapTintPalette.isChunkBandOverlayStored(e.band())) {
				map.put(pk, e.band());
			} else {
				map.remove(pk);
			}
		}

		removeDimensionIfEmpty(payload.dimensionId(), map);
		// Payload listeners run before the stamp bump and change listeners; full-map listeners are
		// not notified for a payload.
		notifyTintPayloadListeners(payload);
		notifyListener();
	}

	private static void removeDimensionIfEmpty(String dimensionId, Long2ByteOpenHashMap map) {
		if (map != null && map.isEmpty()) {
			BY_DIMENSION.remove(dimensionId);
		}
	}

	private static void notifyListener() {
		// Unconditional: every apply/merge/clear and explicit notifyOverlayListeners bumps the stamp.
		bumpOverlayStamp();
		for (Runnable r : CHANGE_LISTENERS) {
			r.run();
		}
	}

	private static void notifyTintPayloadListeners(ChunkBandTintPayload payload) {
		for (Consumer<ChunkBandTintPayload> c : TINT_PAYLOAD_LISTENERS) {
			c.accept(payload);
		}
	}

	private static void notifyFullMapListeners() {
		for (Runnable r : FULL_MAP_LISTENERS) {
			r.run();
		}
	}

	/**
	 * Never returns null. An absent dimension yields a new empty map, and either result is a
	 * separate map whose default is MISSING_BAND.
	 */
	public static Long2ByteOpenHashMap copyDimensionMap(String dimensionId) {
		Long2ByteOpenHashMap src = BY_DIMENSION.get(dimensionId);
		if (src == null) {
			Long2ByteOpenHashMap empty = new Long2ByteOpenHashMap();
			empty.defaultReturnValue(MISSING_BAND);
			return empty;
		}

		Long2ByteOpenHashMap copy = new Long2ByteOpenHashMap(src);
		copy.defaultReturnValue(MISSING_BAND);
		return copy;
	}

	/**
	 * Deep snapshot of every dimension for on-disk persistence.
	 */
	public static Map<String, Long2ByteOpenHashMap> copyAllDimensionsForPersistence() {
		if (BY_DIMENSION.isEmpty()) {
			// When nothing is cached the result is an immutable empty map; otherwise it is a
			// LinkedHashMap holding a copy of each dimension.
			return Map.of();
		}

		Map<String, Long2ByteOpenHashMap> out = new LinkedHashMap<>();
		for (Iterator<Object2ObjectMap.Entry<String, Long2ByteOpenHashMap>> it = BY_DIMENSION.object2ObjectEntrySet().iterator(); it.hasNext();) {
			Object2ObjectMap.Entry<String, Long2ByteOpenHashMap> e = it.next();
			Long2ByteOpenHashMap copy = new Long2ByteOpenHashMap(e.getValue());
			// The default is set explicitly on each copy so reads from a persisted map also return
			// MISSING_BAND.
			copy.defaultReturnValue(MISSING_BAND);
			out.put(e.getKey(), copy);
		}

		return out;
	}

	/**
	 * Merges one dimension snapshot from disk into memory (same stored-byte rules as {@link #apply}); notifies full-map listeners once.
	 */
	public static void mergePersistedDimension(String dimensionId, Long2ByteOpenHashMap data) {
		Objects.requireNonNull(dimensionId, "dimensionId");
		Objects.requireNonNull(data, "data");

		if (data.isEmpty()) {
			// Empty data returns before any map is created and without notifying any listener.
			return;
		}

		Long2ByteOpenHashMap map = BY_DIMENSION.computeIfAbsent(dimensionId, d -> {
			Long2ByteOpenHashMap m = new Long2ByteOpenHashMap();
			m.defaultReturnValue(MISSING_BAND);
			return m;
		});

		for (Iterator<Long2ByteMap.Entry> it = data.long2ByteEntrySet().iterator(); it.hasNext();) {
			Long2ByteMap.Entry en = it.next();
			byte b = en.getByteValue();
			if (CivilMapTintPalette.isChunkBandOverlayStored(b)) {
				map.put(en.getLongKey(), b);
			} else {
				map.remove(en.getLongKey());
			}
		}

		removeDimensionIfEmpty(dimensionId, map);
		// The listeners are notified once after the whole file is merged, not once per chunk.
		notifyFullMapListeners();
		notifyListener();
	}
}
