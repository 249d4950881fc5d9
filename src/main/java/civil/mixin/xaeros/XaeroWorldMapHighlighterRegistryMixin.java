package civil.mixin.xaeros;

import civil.compat.xaeros.highlight.CivilXaeroChunkBandHighlighters;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.highlight.HighlighterRegistry;

/**
 * Hands each world map highlighter registry that Xaero's World Map creates to Civil, which adds its
 * chunk band highlighter.
 */
@Mixin(value = HighlighterRegistry.class, remap = false)
public abstract class XaeroWorldMapHighlighterRegistryMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void civil$registerChunkBandHighlighter(CallbackInfo ci) {
        CivilXaeroChunkBandHighlighters.registerWorldMap((HighlighterRegistry) (Object) this);
    }
}
