package net.minecraft.core;

/** Stand-in for the game's holder of a registered value. */
public record Holder<T>(T value) {
}
