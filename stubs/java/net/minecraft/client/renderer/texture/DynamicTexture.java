package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for a texture made from an image in memory; nothing is uploaded to a GPU. */
public final class DynamicTexture {
    private final Supplier<String> label;
    private final NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.image = image;
    }

    @Override
    public String toString() {
        return label.get() + " " + image.getWidth() + "x" + image.getHeight();
    }
}
