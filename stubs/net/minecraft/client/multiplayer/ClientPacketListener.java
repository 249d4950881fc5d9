// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

/** Stand-in for Minecraft's ClientPacketListener: the client's play connection. */
public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
