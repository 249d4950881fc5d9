// Stand-in for Minecraft, not its code: see the class comment.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ClientLevel: the client's view of a server level's dimension and chunks. */
public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(serverLevel);
    }
}
