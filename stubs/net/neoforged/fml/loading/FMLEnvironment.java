// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in for FML's environment: the physical side, set by the launcher. */
public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
