package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's GUI drawing context. The renderer is not rebuilt: each call is recorded as one
 * readable line, so that a run shows what a frame draws.
 */
public final class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public void blit(RenderPipelines pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        lines.add(String.format("blit %s at %d,%d uv %d,%d size %dx%d", texture, x, y, (int) u, (int) v, width, height));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        lines.add(String.format("text \"%s\" at %d,%d", text.getString(), x, y));
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        lines.add(String.format("item %s at %d,%d", stack, x, y));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> tooltip, int x, int y) {
        lines.add(String.format("tooltip at %d,%d: %s", x, y,
                tooltip.stream().map(Object::toString).collect(Collectors.joining(" | "))));
    }

    public List<String> lines() {
        return lines;
    }
}
