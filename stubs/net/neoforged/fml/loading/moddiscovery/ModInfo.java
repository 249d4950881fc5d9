// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.fml.loading.moddiscovery;

/** Stand-in for FML's ModInfo: a present mod's id. */
public class ModInfo {
    private final String modId;

    public ModInfo(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
