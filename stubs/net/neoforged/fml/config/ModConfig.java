// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for FML's ModConfig: a registered spec and its file, modid-type.toml in the config folder. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** Reads the file into the spec's values, as the loader does before it posts the load or reload event. */
    public void load(Path configFolder) {
        spec.load(configFolder.resolve(fileName));
    }
}
