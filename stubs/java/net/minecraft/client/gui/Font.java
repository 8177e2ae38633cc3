package net.minecraft.client.gui;

/** Stand-in for the game's font: GuiGraphicsExtractor records text instead of drawing glyphs. */
public final class Font {
}
