/*
 * Test double for the attributes screen: a 131x166 panel centred on the given screen size that
 * lists a copy of the given attribute instances. Each of its six rows, 22 pixels apart from offset
 * 16, and each row's hover tooltip read "id value". The panel draws and takes input only while
 * open, and opening it refreshes the copy. The wheel moves a static scroll fraction that carries
 * over to later screens; the start index is that fraction times the rows off screen, rounded.
 */
package dev.shadowsoffire.apothic_attributes.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Stand-in for the attributes mod's screen: a panel that lists the player's attributes, six rows at a
 * time, scrolled by the wheel. It has the members that AttributesGuiMixin shadows and injects into.
 */
public class AttributesGui {
    public static final int WIDTH = 131;
    public static final int HEIGHT = 166;
    private static final int ROWS_TOP = 16;
    private static final int ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 6;
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("apothic_attributes", "textures/gui/attributes_gui.png");

    protected static float scrollOffset;

    protected final Font font = new Font();
    protected int leftPos;
    protected int topPos;
    protected int startIndex;
    protected List<AttributeInstance> data = new ArrayList<>();
    protected boolean open;
    private final List<AttributeInstance> attributes;

    /** The panel is centred on a screen of the given size (in GUI pixels). */
    public AttributesGui(List<AttributeInstance> attributes, int screenWidth, int screenHeight) {
        this.attributes = attributes;
        this.leftPos = (screenWidth - WIDTH) / 2;
        this.topPos = (screenHeight - HEIGHT) / 2;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    /** Opens or closes the panel; opening it refreshes the list. */
    public void toggleVisibility() {
        this.open = !this.open;
        if (this.open) {
            refreshData();
        }
    }

    public void refreshData() {
        this.data = new ArrayList<>(this.attributes);
    }

    protected int getOffScreenRows() {
        return Math.max(0, this.data.size() - VISIBLE_ROWS);
    }

    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks) {
        if (!this.open) return;
        gfx.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0.0F, 0.0F, WIDTH, HEIGHT, 256, 256);
        for (int row = 0; row < VISIBLE_ROWS && startIndex + row < data.size(); row++) {
            gfx.text(font, Component.literal(describe(data.get(startIndex + row))), leftPos + 8, topPos + ROWS_TOP + row * ROW_HEIGHT, 0xFF404040, false);
        }
        this.renderTooltip(gfx, mouseX, mouseY);
    }

    /** The hovered row's attribute, as a tooltip. */
    protected void renderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int row = (mouseY - topPos - ROWS_TOP) / ROW_HEIGHT;
        if (isOnPanel(mouseX, mouseY) && mouseY >= topPos + ROWS_TOP && row < VISIBLE_ROWS && startIndex + row < data.size()) {
            gfx.setComponentTooltipForNextFrame(font, List.of(Component.literal(describe(data.get(startIndex + row)))), mouseX, mouseY);
        }
    }

    /** Clicks and drags on the panel are its own. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return isOnPanel(event.x(), event.y());
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return isOnPanel(event.x(), event.y());
    }

    /** The wheel over the panel scrolls the list one row a notch. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int offScreen = getOffScreenRows();
        if (!isOnPanel(mouseX, mouseY) || offScreen == 0) return false;
        scrollOffset = Mth.clamp((float) (scrollOffset - scrollY / offScreen), 0.0F, 1.0F);
        this.startIndex = (int) (scrollOffset * offScreen + 0.5);
        return true;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return isOnPanel(mouseX, mouseY);
    }

    private boolean isOnPanel(double mouseX, double mouseY) {
        return this.open && mouseX >= leftPos && mouseX < leftPos + WIDTH && mouseY >= topPos && mouseY < topPos + HEIGHT;
    }

    public List<Rect2i> getExclusionAreas() {
        List<Rect2i> areas = new ArrayList<>();
        if (this.open) {
            areas.add(new Rect2i(leftPos, topPos, WIDTH, HEIGHT));
        }
        return areas;
    }

    private static String describe(AttributeInstance instance) {
        return BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()) + " " + instance.getValue();
    }
}
