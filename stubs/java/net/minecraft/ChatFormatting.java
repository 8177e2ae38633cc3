package net.minecraft;

/** Stand-in for the game's text colours: the one the mod uses. */
public enum ChatFormatting {
    GRAY
}
