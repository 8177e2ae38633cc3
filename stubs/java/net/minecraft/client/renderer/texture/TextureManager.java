package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's texture manager: keeps the registered textures by id. */
public final class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    /** Null when nothing is registered under the id. */
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
