// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModInfo;

/** Stand-in for FML's LoadingModList: the mods present, filled by the launcher. */
public class LoadingModList {
    private final List<ModInfo> mods = new ArrayList<>();

    public List<ModInfo> getMods() {
        return mods;
    }
}
