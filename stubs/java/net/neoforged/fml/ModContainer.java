package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for the loader's handle on a mod: registering a config loads it with its default values. */
public final class ModContainer {
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load();
    }
}
