/*
 * getString fills the found pattern with String.format after turning Component arguments into
 * text, and the style only prefixes toString, as in "[GRAY]text".
 */
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for the game's text component. A key is looked up in assets/NAMESPACE/lang/en_us.json on the
 * class path, trying each dot-separated part of the key as the namespace; a key found nowhere is shown as is.
 */
public final class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        for (String namespace : key.split("\\.")) {
            String value = lang(namespace).get(key);
            if (value != null) {
                return String.format(value, resolved);
            }
        }
        return key;
    }

    @Override
    public String toString() {
        return style == null ? getString() : "[" + style + "]" + getString();
    }

    private static Map<String, String> lang(String namespace) {
        // Each namespace's lang file is parsed once and cached; a missing file is cached as an
        // empty map.
        return LANGS.computeIfAbsent(namespace, ns -> {
            InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in == null) {
                return Map.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }
}
