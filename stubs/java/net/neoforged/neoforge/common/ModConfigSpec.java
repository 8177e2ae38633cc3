package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the loader's config spec: boolean values only, kept in memory (no file is written). */
public final class ModConfigSpec {
    private final Map<String, BooleanValue> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, BooleanValue> values) {
        this.values = values;
    }

    /** The values by key, as the game's config screen sees them. */
    public Map<String, BooleanValue> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Called when the config is registered: every value starts at its default. */
    public void load() {
        for (BooleanValue value : values.values()) {
            value.set(value.defaultValue);
        }
        loaded = true;
    }

    public static final class Builder {
        private final Map<String, BooleanValue> values = new LinkedHashMap<>();

        /** The comment goes to the config file in the game; no file is written here. */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            BooleanValue value = new BooleanValue(defaultValue);
            values.put(key, value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(Collections.unmodifiableMap(values));
        }
    }

    public static final class BooleanValue {
        private final boolean defaultValue;
        private boolean value;

        private BooleanValue(boolean defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
