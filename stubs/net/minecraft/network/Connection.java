// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.network;

import java.net.SocketAddress;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's Connection: the client's end of a loopback to the in-process server's player. */
public class Connection {
    private final SocketAddress remoteAddress;
    private final ServerPlayer serverPlayer;

    public Connection(SocketAddress remoteAddress, ServerPlayer serverPlayer) {
        this.remoteAddress = remoteAddress;
        this.serverPlayer = serverPlayer;
    }

    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    /** The server-side player that packets from this client arrive for. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
