package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's sound events that the mod plays. */
public final class SoundEvents {
    public static final Identifier UI_BUTTON_CLICK = Identifier.fromNamespaceAndPath("minecraft", "ui.button.click");

    private SoundEvents() {
    }
}
