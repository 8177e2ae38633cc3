package net.minecraft.network.chat;

/** Stand-in for the game's chat text: literal text, or a translation key resolved through the lang files. */
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
