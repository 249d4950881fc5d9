/*
 * Reports whether a mod id is loaded, and can be called during Mixin discovery. The NeoForge
 * loader list is checked first, then the Forge list, then the platform query. The first source
 * that reports the id ends the search with true. Any reflection failure or platform failure counts
 * as "not present", so the method never throws.
 */
package civil.compat;

import civil.CivilPlatform;

import java.util.List;

/**
 * Optional-mod checks usable during Mixin discovery.
 *
 * <p>Reads {@code FMLLoader.getLoadingModList().getMods()[*].getModId()} reflectively for NeoForge, then Forge.
 * {@link CivilPlatform#isModLoaded(String)} remains a fallback when neither loading mod list reports the id.</p>
 */
public final class MixinPluginOptionalModProbe {

	private MixinPluginOptionalModProbe() {}

	public static boolean isPresentForMixinDiscovery(String modId) {
		if (fmlLoadingModListContains("net.neoforged.fml.loading.FMLLoader", modId)) {
			return true;
		}
		if (fmlLoadingModListContains("net.minecraftforge.fml.loading.FMLLoader", modId)) {
			return true;
		}
		// Wrapped in a catch of Throwable, so a failing platform query yields false instead of
		// breaking discovery.
		try {
			return CivilPlatform.isModLoaded(modId);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Returns true only when the named loader class exists, its loading mod list is non-null, and
	 * one entry's getModId equals modId; every other outcome, including any exception, is false.
	 */
	private static boolean fmlLoadingModListContains(String fmlLoaderClass, String modId) {
		try {
			Class<?> fmlLoader = Class.forName(fmlLoaderClass);
			// The method is invoked with a null receiver because getLoadingModList is called as a
			// static method.
			Object loadingModList = fmlLoader.getMethod("getLoadingModList").invoke(null);
			if (loadingModList == null) {
				return false;
			}
			Object listObj = loadingModList.getClass().getMethod("getMods").invoke(loadingModList);
			// Anything other than a List, including null, is treated as no mods.
			if (!(listObj instanceof List<?> mods)) {
				return false;
			}
			for (Object mod : mods) {
				if (mod == null) {
					continue;
				}
				// The getModId method is looked up on each entry's runtime class, so entries of
				// different classes still work. A null id never matches, because equals is called
				// on modId.
				Object idObj = mod.getClass().getMethod("getModId").invoke(mod);
				if (modId.equals(idObj)) {
					return true;
				}
			}
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (Throwable ignored) {
			return false;
		}
	}
}
