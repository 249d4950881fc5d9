/*
 * Decides for each mixin class, by its package prefix, whether Mixin applies it. Moonlight mixins
 * need the moonlight mod, Xaero's mixins need both the minimap and the world map, and every other
 * mixin is applied. Presence is asked of MixinPluginOptionalModProbe.
 */
package civil.compat;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the Moonlight mixin only when Moonlight is present, and the Xaero's mixins only when both
 * Xaero's Minimap and World Map are.
 */
public final class CivilMixinConfigPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        // Null keeps the refmap that the mixin config declares.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (mixinClassName.startsWith("civil.mixin.moonlight.")) {
            return MixinPluginOptionalModProbe.isPresentForMixinDiscovery("moonlight");
        }
        // Both mods are required because this one prefix covers the minimap mixin and the world
        // map mixin alike.
        if (mixinClassName.startsWith("civil.mixin.xaeros.")) {
            return MixinPluginOptionalModProbe.isPresentForMixinDiscovery("xaerominimap")
                    && MixinPluginOptionalModProbe.isPresentForMixinDiscovery("xaeroworldmap");
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
