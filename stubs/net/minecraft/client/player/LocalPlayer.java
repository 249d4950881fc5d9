// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's LocalPlayer: the client's own player. */
public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid) {
        super(uuid);
    }
}
