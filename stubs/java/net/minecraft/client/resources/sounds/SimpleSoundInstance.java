package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for one sound to play: its sound event id and pitch. */
public record SimpleSoundInstance(Identifier sound, float pitch) {
    public static SimpleSoundInstance forUI(Identifier sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}
