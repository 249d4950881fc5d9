// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.fml.loading;

/** Stand-in for FML's loader: the one list of mods present. */
public final class FMLLoader {
    private static final LoadingModList LOADING_MOD_LIST = new LoadingModList();

    public static LoadingModList getLoadingModList() {
        return LOADING_MOD_LIST;
    }
}
