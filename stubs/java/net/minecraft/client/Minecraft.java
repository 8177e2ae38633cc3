/*
 * getInstance returns the same instance, built when the class loads.
 */
package net.minecraft.client;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

/** Stand-in for the game client: only its texture and sound managers. */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
