/*
 * Builds an identity for a client's chunk-band cache session, either from the integrated server's
 * world folder or from the remote connection. resolve forms a canonical string, hashes it with
 * SHA-256, and keeps the full hex digest as the fingerprint and its first 24 characters as a
 * directory segment. For singleplayer the string is "SP:" plus the lowercased absolute, normalized
 * world path. For multiplayer it is "MP:" plus the endpoint, the player UUID and the stripped
 * server-supplied scope. It returns null when the multiplayer inputs are incomplete.
 */
package civil.compat.bandsync;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Fingerprint for {@link ChunkBandClientCache} peer session: integrated singleplayer world or a remote MP target.
 * Includes the multiplayer band cache scope so separate servers at one IP:port stay isolated.
 */
public final class ChunkBandSessionKey {
    /**
     * True for an integrated (singleplayer) session; tells which canonical prefix was hashed.
     */
    private final boolean integrated;
    /**
     * For multiplayer keys this holds the empty path, not null, so equals and hashCode never see
     * null here.
     */
    private final Path integratedWorldRoot;
    /**
     * Lowercase hex of a SHA-256 digest, so always 64 characters.
     */
    private final String fingerprintHex;
    private final String dirSegment;

    private ChunkBandSessionKey(boolean integrated, Path integratedWorldRoot, String fingerprintHex, String dirSegment) {
        this.integrated = integrated;
        this.integratedWorldRoot = integratedWorldRoot;
        this.fingerprintHex = fingerprintHex;
        this.dirSegment = dirSegment;
    }

    public boolean integrated() {
        return integrated;
    }

    /** Absolute world root; only meaningful when {@link #integrated()} is true. */
    public Path integratedWorldRoot() {
        return integratedWorldRoot;
    }

    public String fingerprintHex() {
        return fingerprintHex;
    }

    /** Hex prefix of the fingerprint, used as a directory segment. */
    public String dirSegment() {
        return dirSegment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChunkBandSessionKey that)) {
            return false;
        }
        // dirSegment is left out because it is a prefix of fingerprintHex, so equal fingerprints
        // already imply equal segments.
        return integrated == that.integrated
            && Objects.equals(fingerprintHex, that.fingerprintHex)
            && Objects.equals(integratedWorldRoot, that.integratedWorldRoot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(integrated, fingerprintHex, integratedWorldRoot);
    }

    /**
     * @return {@code null} if no session key can be resolved
     */
    public static ChunkBandSessionKey resolve(Minecraft mc, ClientPacketListener listener, String mpBandCacheScope) {
        Objects.requireNonNull(mc, "mc");
        // The singleplayer check comes first, so an integrated world wins even when a listener and
        // scope are supplied; the scope argument is not used on this path.
        if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
            Path root = mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            // Lowercasing makes paths that differ only in letter case share one key, e.g.
            // ".../saves/World" and ".../saves/world" both hash "SP:.../saves/world".
            String canonical = "SP:" + root.toString().toLowerCase(Locale.ROOT);
            return fromCanonical(canonical, true, root);
        }
        // The canonical string needs the player's UUID, so there is no key until a player exists.
        if (listener == null || mc.player == null) {
            return null;
        }
        Connection connection = listener.getConnection();
        if (connection == null) {
            return null;
        }
        // A null, empty or whitespace-only scope yields no key; the second check catches "   ",
        // which strips to empty.
        if (mpBandCacheScope == null || mpBandCacheScope.isEmpty()) {
            return null;
        }
        String scope = mpBandCacheScope.strip();
        if (scope.isEmpty()) {
            return null;
        }
        String endpoint = formatRemoteEndpoint(connection.getRemoteAddress());
        // Example: "MP:host:25565#<uuid>#abc". The UUID keeps accounts apart, and the scope keeps
        // different worlds behind one host:port apart.
        String canonical = "MP:" + endpoint + "#" + mc.player.getUUID() + "#" + scope;
        return fromCanonical(canonical, false, Path.of(""));
    }

    private static ChunkBandSessionKey fromCanonical(String canonical, boolean integrated, Path integratedWorldRoot) {
        String fp = sha256Hex(canonical);
        // Math.min only guards a short string; for a SHA-256 hex digest this always takes 24
        // characters.
        String dir = fp.substring(0, Math.min(24, fp.length()));
        return new ChunkBandSessionKey(integrated, integratedWorldRoot, fp, dir);
    }

    private static String formatRemoteEndpoint(SocketAddress addr) {
        // Host text is lowercased so a change in letter case alone does not start a new cache.
        if (addr instanceof InetSocketAddress isa) {
            String host = isa.getHostString();
            if (host != null && !host.isEmpty()) {
                return host.toLowerCase(Locale.ROOT) + ":" + isa.getPort();
            }
            // Fallback when there is no host string: use the numeric address text.
            if (isa.getAddress() != null) {
                return isa.getAddress().getHostAddress().toLowerCase(Locale.ROOT) + ":" + isa.getPort();
            }
        }
        // Non-inet addresses use their toString. A null address becomes "unknown:0", so such
        // sessions differ only by UUID and scope.
        return addr == null ? "unknown:0" : addr.toString();
    }

    private static String sha256Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(s.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(dig);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
