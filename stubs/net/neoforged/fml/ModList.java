// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.fml;

import net.neoforged.fml.loading.FMLLoader;

/** Stand-in for FML's ModList: answers from the loading mod list. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return FMLLoader.getLoadingModList().getMods().stream().anyMatch(m -> m.getModId().equals(modId));
    }
}
