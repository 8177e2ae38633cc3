package net.minecraft.client.renderer;

/** Stand-in for the game's render pipelines: only a name here, as nothing is rendered. */
public enum RenderPipelines {
    GUI_TEXTURED
}
