/*
 * Saves the client chunk band cache as one compressed NBT file per dimension and merges those
 * files back through ChunkBandClientCache.mergePersistedDimension. The base directory depends on
 * the session key: an integrated world uses its own data folder, and any other session uses the
 * game directory plus the key's segment. Each file records a schema version, a session fingerprint
 * and a dimension id, and loads skip any file where these do not match. IO errors on read or write
 * are ignored.
 */
package civil.compat.bandsync;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * On-disk client caches for chunk tint bands: one compressed NBT file per dimension under a session-keyed directory.
 */
public final class ChunkBandClientSnapshotStore {
	/**
	 * A file with any other version is skipped on load. A change to the file layout therefore
	 * needs a new value here, or old files would be read with the wrong layout.
	 */
	private static final int SCHEMA_VERSION = 1;

	private ChunkBandClientSnapshotStore() {}

	/**
	 * Integrated: <worldRoot>/data/civil/chunk_band_cache. Otherwise: <absolute normalized
	 * gameDir>/civil/chunk_band_cache/<dirSegment>.
	 */
	public static Path baseDirForSession(ChunkBandSessionKey key, Minecraft mc) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(mc, "mc");

		if (key.integrated()) {
			return key.integratedWorldRoot()
					.resolve("data")
					.resolve("civil")
					.resolve("chunk_band_cache");
		}

		Path gameDir = mc.gameDirectory.toPath().toAbsolutePath().normalize();
		return gameDir.resolve("civil")
				.resolve("chunk_band_cache")
				.resolve(key.dirSegment());
	}

	private static Path fileForDimension(Path baseDir, String dimensionId) {
		// For example, "minecraft:overworld" maps to chunk_band_dim_minecraft_overworld.nbt. ':' and
		// '/' are replaced, so a path such as "mod:sky/islands" stays one file in baseDir.
		String safe = dimensionId.replace(':', '_').replace('/', '_');
		return baseDir.resolve("chunk_band_dim_" + safe + ".nbt");
	}

	public static void writeSessionSnapshots(ChunkBandSessionKey key, Map<String, Long2ByteOpenHashMap> byDim, Minecraft mc) {
		// An empty map writes nothing and creates no directory. Files for dimensions missing from
		// byDim are left on disk as they are.
		if (byDim.isEmpty()) {
			return;
		}

		Path base = baseDirForSession(key, mc);
		try {
			// If the directory cannot be created, the whole write is abandoned silently.
			Files.createDirectories(base);
		} catch (IOException ignored) {
			return;
		}

		for (Map.Entry<String, Long2ByteOpenHashMap> e : byDim.entrySet()) {
			writeOneDimension(base, key, e.getKey(), e.getValue());
		}
	}

	private static void writeOneDimension(Path baseDir, ChunkBandSessionKey key, String dimensionId, Long2ByteOpenHashMap map) {
		// An empty dimension map is skipped, so any earlier file for that dimension stays on disk.
		if (map == null || map.isEmpty()) {
			return;
		}

		CompoundTag root = new CompoundTag();
		root.putInt("schemaVersion", SCHEMA_VERSION);
		root.putString("sessionFingerprint", key.fingerprintHex());
		root.putString("dimensionId", dimensionId);

		ListTag list = new ListTag();
		// The fast iterator may reuse one entry object, so each key and value is copied into its
		// row before the next call to next.
		ObjectIterator<Long2ByteMap.Entry> it = map.long2ByteEntrySet().fastIterator();
		while (it.hasNext()) {
			Long2ByteMap.Entry en = it.next();
			CompoundTag row = new CompoundTag();
			row.putLong("pk", en.getLongKey());
			row.putByte("band", en.getByteValue());
			list.add(row);
		}

		root.put("chunks", list);

		Path out = fileForDimension(baseDir, dimensionId);
		try {
			// This overwrites any existing file for the dimension.
			NbtIo.writeCompressed(root, out);
		} catch (IOException ignored) {
			// best-effort cache
		}
	}

	/**
	 * Loads persisted overlay for {@code dimensionId} and merges into {@link ChunkBandClientCache}.
	 */
	public static void loadAndMergeDimension(ChunkBandSessionKey key, String dimensionId, Minecraft mc) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(dimensionId, "dimensionId");

		Path base = baseDirForSession(key, mc);
		Path file = fileForDimension(base, dimensionId);
		// Passing dimensionId makes the load skip a file whose stored dimension id differs.
		tryMergeSnapshotFile(file, key, dimensionId);
	}

	/**
	 * Loads every valid persisted dimension file for {@code key} and merges into {@link ChunkBandClientCache}.
	 */
	public static void loadAllPersistedDimensions(ChunkBandSessionKey key, Minecraft mc) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(mc, "mc");

		Path base = baseDirForSession(key, mc);
		// A session that has never been saved has no directory, so there is nothing to load.
		if (!Files.isDirectory(base)) {
			return;
		}

		// Files.list reads only the base directory, not subfolders, and try-with-resources closes
		// the directory stream.
		try (Stream<Path> stream = Files.list(base)) {
			stream.filter(Files::isRegularFile)
					.filter(p -> {
						String n = p.getFileName().toString();
						return n.startsWith("chunk_band_dim_") && n.endsWith(".nbt");
					})
					.forEach(p -> tryMergeSnapshotFile(p, key, null));
		} catch (IOException ignored) {
		}
	}

	/**
	 * @param expectedDimensionId when non-null, file must declare this dimension inside the NBT (mismatch = skip).
	 */
	private static void tryMergeSnapshotFile(Path file, ChunkBandSessionKey key, String expectedDimensionId) {
		if (!Files.isRegularFile(file)) {
			return;
		}

		CompoundTag root;
		try {
			// The unlimited accounter places no size cap on the decompressed tag.
			root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
		} catch (IOException ignored) {
			return;
		}

		if (root == null) {
			return;
		}

		// A missing schemaVersion reads as 0, so a file without one is rejected.
		if (root.getInt("schemaVersion") != SCHEMA_VERSION) {
			return;
		}

		// A mismatched fingerprint keeps a file written under another session key from being
		// merged.
		if (!key.fingerprintHex().equals(root.getString("sessionFingerprint"))) {
			return;
		}

		String dimensionId = root.getString("dimensionId");
		if (expectedDimensionId != null && !expectedDimensionId.equals(dimensionId)) {
			return;
		}

		ListTag list = root.getList("chunks", Tag.TAG_COMPOUND);
		if (list == null || list.isEmpty()) {
			return;
		}

		// Rows are copied as read. The check on which bytes are stored happens in
		// mergePersistedDimension, and for a repeated pk the last row wins.
		Long2ByteOpenHashMap data = new Long2ByteOpenHashMap(list.size());
		data.defaultReturnValue(ChunkBandClientCache.MISSING_BAND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag row = list.getCompound(i);
			data.put(row.getLong("pk"), row.getByte("band"));
		}

		ChunkBandClientCache.mergePersistedDimension(dimensionId, data);
	}
}
