package civil.mixin.xaeros;

import civil.compat.xaeros.highlight.CivilXaeroChunkBandHighlighters;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.highlight.HighlighterRegistry;

/**
 * Hands each minimap highlighter registry that Xaero's Minimap creates to Civil, which adds its
 * chunk band highlighter.
 */
@Mixin(value = HighlighterRegistry.class, remap = false)
public abstract class XaeroMinimapHighlighterRegistryMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void civil$registerChunkBandHighlighter(CallbackInfo ci) {
        CivilXaeroChunkBandHighlighters.registerMinimap((HighlighterRegistry) (Object) this);
    }
}
