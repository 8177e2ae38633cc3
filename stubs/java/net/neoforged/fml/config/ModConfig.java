package net.neoforged.fml.config;

/** Stand-in for the loader's config kinds. */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        CLIENT
    }
}
