// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer: a player on a server, in one of its levels. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private ServerLevel level;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid) {
        super(uuid);
        this.server = server;
        this.level = level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }
}
