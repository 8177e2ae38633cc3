/*
 * Keeps the client-side state of a scrollable panel of category tabs drawn to the left of a
 * screen, and uses it to filter a list of attribute instances down to one category.
 * filterAfterRefresh rebuilds the visible tabs and their counts from the attribute list, corrects
 * the selection and scroll position, then prunes that same list in place. renderTabs draws the
 * panel and records which tab is under the mouse, so renderHoveredTooltip must run after it in the
 * same frame. The mouse handlers change the selection or scroll position, and scrollIndex and
 * scrollProgress are kept in step. The last selection is held in a static field shared by every
 * instance.
 */
package com.hp.apothicattributescategories.client;

import com.hp.apothicattributescategories.config.CategoryClientConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;

public final class CategoryTabsState {
    private static final Identifier GUI_TEXTURE =
            Identifier.fromNamespaceAndPath(
                    "apothic_attributes_categories", "textures/gui/category_tabs.png");

    private static final int TEXTURE_SIZE = 256;
    private static final int EXT_WIDTH = 44;
    private static final int PANEL_TEXTURE_WIDTH = 48;
    private static final int PANEL_HEIGHT = 166;
    private static final int TRACK_OFFSET_X = 6;
    private static final int TRACK_WIDTH = 10;
    private static final int LIST_OFFSET_X = 18;
    private static final int BOX_OFFSET_Y = 15;
    /**
     * Evaluates to 166 - 15 - 17 = 134 pixels, the height of the list box that holds the six slots
     * and the scroll track.
     */
    private static final int BOX_HEIGHT = PANEL_HEIGHT - BOX_OFFSET_Y - 17;
    private static final int SLOT_SIZE = 22;
    private static final int VISIBLE_SLOTS = 6;
    private static final int THUMB_WIDTH = 8;
    private static final int THUMB_HEIGHT = 15;
    private static final int SLOT_U = 52;
    private static final int SLOT_NORMAL_V = 0;
    private static final int SLOT_HOVER_V = 24;
    private static final int SLOT_SELECTED_V = 48;
    private static final int THUMB_U = 78;
    private static final int THUMB_NORMAL_V = 0;
    private static final int THUMB_HOVER_V = 17;
    private static final int THUMB_DISABLED_V = 34;

    /** Static, in-memory only. Reset by restarting the game. */
    private static String rememberedCategoryId = "all";

    /**
     * "all" is the one id that means no filtering; any other value is a category id that must be
     * present in visibleTabs after a refresh.
     */
    private String selectedCategoryId;
    /**
     * Fraction from 0 to 1 that places the scrollbar thumb along its travel.
     */
    private float scrollProgress;
    /**
     * Index of the first tab shown, kept between 0 and getMaxScrollIndex().
     */
    private int scrollIndex;
    /**
     * Set only by a left click on an active track, and cleared at the start of every click.
     */
    private boolean dragging;
    private final List<TabEntry> visibleTabs = new ArrayList<>();
    /**
     * Rewritten on each renderTabs call and read by renderHoveredTooltip, so it reflects the last
     * rendered frame.
     */
    private TabEntry hoveredTab;

    /**
     * The static remembered id is restored only when the config is loaded and the remember option
     * is on; otherwise each new instance starts at "all".
     */
    public CategoryTabsState() {
        if (isConfigEnabled() && CategoryClientConfig.REMEMBER_SELECTED_CATEGORY.get()) {
            this.selectedCategoryId = rememberedCategoryId;
        } else {
            this.selectedCategoryId = "all";
        }
    }

    public boolean isEnabled() {
        return isConfigEnabled() && CategoryClientConfig.ENABLED.get();
    }

    /**
     * Every caller checks this before reading a config value, because reading values of a spec
     * that is not loaded would fail.
     */
    private static boolean isConfigEnabled() {
        return CategoryClientConfig.SPEC.isLoaded();
    }

    /**
     * Mutates data: after this call it holds only attributes of the selected category, so the
     * caller must pass a mutable list. When disabled it leaves data untouched and hides all tabs.
     */
    public void filterAfterRefresh(List<AttributeInstance> data) {
        if (!isEnabled()) {
            this.visibleTabs.clear();
            this.dragging = false;
            return;
        }

        List<CategoryDefinition> definitions = CategoryRegistry.getCategories();
        Map<String, Integer> counts = new HashMap<>();
        for (AttributeInstance inst : data) {
            String catId = CategoryRegistry.resolveCategory(inst.getAttribute().value());
            // Counts attributes per resolved category; for example two attributes resolving to
            // "combat" and one to "mining" give {combat=2, mining=1}.
            counts.merge(catId, 1, Integer::sum);
        }

        boolean hideEmpty = CategoryClientConfig.HIDE_EMPTY_CATEGORIES.get();
        this.visibleTabs.clear();
        for (CategoryDefinition def : definitions) {
            // The "all" tab counts every attribute rather than looking up a resolved id.
            int count = "all".equals(def.id())
                    ? data.size()
                    : counts.getOrDefault(def.id(), 0);
            // The "all" tab is never hidden, so the panel always has at least that tab if the
            // registry defines it.
            if (hideEmpty && !"all".equals(def.id()) && count <= 0) continue;
            this.visibleTabs.add(new TabEntry(def, count));
        }

        boolean selectedStillPresent = false;
        for (TabEntry entry : this.visibleTabs) {
            if (entry.definition().id().equals(this.selectedCategoryId)) {
                selectedStillPresent = true;
                break;
            }
        }
        // When the selected tab has been hidden or removed, the selection falls back to "all" and
        // also overwrites the remembered id, even when the remember option is off.
        if (!selectedStillPresent) {
            this.selectedCategoryId = "all";
            rememberedCategoryId = this.selectedCategoryId;
        }

        // With 8 tabs maxScroll is 8 - 6 = 2; with 6 or fewer it is 0 and the scroll state is
        // reset.
        int maxScroll = getMaxScrollIndex();
        if (maxScroll == 0) {
            this.scrollProgress = 0.0F;
            this.scrollIndex = 0;
            this.dragging = false;
        } else {
            this.scrollIndex = Mth.clamp(this.scrollIndex, 0, maxScroll);
            // During a drag the progress is left alone so the thumb keeps following the cursor
            // instead of snapping to an index.
            if (!this.dragging) {
                this.scrollProgress = this.scrollIndex / (float) maxScroll;
            }
        }

        if (!"all".equals(this.selectedCategoryId)) {
            String target = this.selectedCategoryId;
            data.removeIf(
                    inst ->
                            !target.equals(
                                    CategoryRegistry.resolveCategory(inst.getAttribute().value())));
        }
    }

    /**
     * Draws in two passes, slot backgrounds first and icons second, so the title and icons land on
     * top of the panel and slot textures.
     */
    public void renderTabs(
            GuiGraphicsExtractor gfx, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
        this.hoveredTab = null;
        if (!isEnabled() || this.visibleTabs.isEmpty()) return;

        // For example, leftPos 100 gives extLeft 56, trackX 62 and listX 74.
        int extLeft = leftPos - EXT_WIDTH;
        int trackX = extLeft + TRACK_OFFSET_X;
        int listX = extLeft + LIST_OFFSET_X;
        int boxY = topPos + BOX_OFFSET_Y;

        gfx.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_TEXTURE,
                extLeft,
                topPos,
                0.0F,
                0.0F,
                PANEL_TEXTURE_WIDTH,
                PANEL_HEIGHT,
                TEXTURE_SIZE,
                TEXTURE_SIZE);

        drawScrollbarThumb(gfx, trackX, boxY, mouseX, mouseY);

        for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
            int idx = this.scrollIndex + slot;
            if (idx >= this.visibleTabs.size()) break;

            TabEntry entry = this.visibleTabs.get(idx);
            boolean selected = entry.definition().id().equals(this.selectedCategoryId);
            int slotX = listX + 1;
            // Slot i starts at boxY + 1 + i * 22, so six slots take 132 of the 134-pixel box.
            int slotY = boxY + 1 + slot * SLOT_SIZE;
            boolean hovered = isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
            if (hovered) this.hoveredTab = entry;
            drawSlotBackground(gfx, slotX, slotY, selected, hovered);
        }

        Component title = Component.translatable("apothic_attributes_categories.gui.title");
        gfx.text(font, title, extLeft + 7, topPos + 5, 0xFF404040, false);

        for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
            int idx = this.scrollIndex + slot;
            if (idx >= this.visibleTabs.size()) break;
            TabEntry entry = this.visibleTabs.get(idx);
            int slotX = listX + 1;
            int slotY = boxY + 1 + slot * SLOT_SIZE;
            int iconX = slotX + 3;
            int iconY = slotY + 3;
            // A custom icon texture, when the registry supplies one, takes precedence over an item
            // icon.
            Identifier texture = CategoryRegistry.getIconTexture(entry.definition());
            if (texture != null) {
                gfx.blit(RenderPipelines.GUI_TEXTURED, texture, iconX, iconY, 0.0F, 0.0F, 16, 16, 16, 16);
            } else {
                ItemStack icon = CategoryRegistry.getIcon(entry.definition());
                gfx.fakeItem(icon, iconX, iconY);
            }
        }
    }

    /**
     * Shows the tab name and, when the option is on, the count taken at the last refresh.
     */
    public void renderHoveredTooltip(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY) {
        if (!isEnabled() || this.hoveredTab == null) return;
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(this.hoveredTab.definition().displayName());
        if (CategoryClientConfig.SHOW_COUNT_IN_TOOLTIP.get()) {
            tooltip.add(
                    Component.translatable(
                                    "apothic_attributes_categories.tooltip.count",
                                    this.hoveredTab.count())
                            .withStyle(ChatFormatting.GRAY));
        }
        gfx.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
    }

    /**
     * Only the left button acts. A click on the active track starts a drag, and a click on a slot
     * selects it. Returns true for any click inside the panel so the screen below does not also
     * receive it.
     */
    public boolean mouseClicked(
            double mouseX,
            double mouseY,
            int button,
            int leftPos,
            int topPos,
            Runnable onCategoryChanged) {
        this.dragging = false;
        if (button != 0 || !isEnabled() || this.visibleTabs.isEmpty()) return false;

        int extLeft = leftPos - EXT_WIDTH;
        int trackX = extLeft + TRACK_OFFSET_X;
        int boxY = topPos + BOX_OFFSET_Y;

        if (isScrollBarActive() && isInside(mouseX, mouseY, trackX, boxY, TRACK_WIDTH, BOX_HEIGHT)) {
            this.dragging = true;
            updateScrollFromMouseY(mouseY, boxY);
            return true;
        }

        int listX = extLeft + LIST_OFFSET_X;
        for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
            int idx = this.scrollIndex + slot;
            if (idx >= this.visibleTabs.size()) break;
            int slotX = listX + 1;
            int slotY = boxY + 1 + slot * SLOT_SIZE;
            if (isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE)) {
                TabEntry entry = this.visibleTabs.get(idx);
                // Clicking the tab that is already selected consumes the click without a sound or
                // a callback.
                if (!entry.definition().id().equals(this.selectedCategoryId)) {
                    this.selectedCategoryId = entry.definition().id();
                    // Unlike the fallback in filterAfterRefresh, a user selection is remembered
                    // only when the option is on.
                    if (CategoryClientConfig.REMEMBER_SELECTED_CATEGORY.get()) {
                        rememberedCategoryId = this.selectedCategoryId;
                    }
                    playClickSound();
                    // Called after the state change so that a refresh triggered by the callback
                    // already filters by the new category.
                    onCategoryChanged.run();
                }
                return true;
            }
        }

        return isMouseOverTabs(mouseX, mouseY, leftPos, topPos);
    }

    /**
     * Only continues a drag that mouseClicked started on the track; the horizontal position is
     * ignored, so the drag carries on even after the cursor leaves the track.
     */
    public boolean mouseDragged(double mouseY, int button, int topPos) {
        if (button != 0 || !this.dragging || !isEnabled() || !isScrollBarActive()) return false;
        updateScrollFromMouseY(mouseY, topPos + BOX_OFFSET_Y);
        return true;
    }

    public boolean mouseScrolled(
            double mouseX, double mouseY, double scrollY, int leftPos, int topPos) {
        if (!isEnabled() || !isScrollBarActive()) return false;
        if (!isMouseOverTabs(mouseX, mouseY, leftPos, topPos)) return false;

        int maxScroll = getMaxScrollIndex();
        // Only the sign counts: each wheel event moves one tab, with wheel up moving toward the
        // first tab.
        int delta = scrollY > 0.0 ? -1 : (scrollY < 0.0 ? 1 : 0);
        if (delta != 0) {
            this.scrollIndex = Mth.clamp(this.scrollIndex + delta, 0, maxScroll);
            // maxScroll is at least 1 here because the scrollbar is active only with more than six
            // tabs, so the division is never by zero.
            this.scrollProgress = this.scrollIndex / (float) maxScroll;
        }
        // Returns true even for a zero delta so the event is consumed while over the panel.
        return true;
    }

    public boolean isMouseOverTabs(double mouseX, double mouseY, int leftPos, int topPos) {
        if (!isEnabled() || this.visibleTabs.isEmpty()) return false;
        Rect2i area = getTabsRect(leftPos, topPos);
        return isInside(mouseX, mouseY, area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    /**
     * A 44 by 166 rectangle directly left of leftPos, matching the panel drawn in renderTabs.
     */
    public Rect2i getTabsRect(int leftPos, int topPos) {
        return new Rect2i(leftPos - EXT_WIDTH, topPos, EXT_WIDTH, PANEL_HEIGHT);
    }

    private boolean isScrollBarActive() {
        return this.visibleTabs.size() > VISIBLE_SLOTS;
    }

    private int getMaxScrollIndex() {
        return Math.max(0, this.visibleTabs.size() - VISIBLE_SLOTS);
    }

    /**
     * Centres the thumb on the cursor. Travel is 134 - 15 - 2 = 117; with boxY 50 and mouseY 110,
     * progress is (110 - 51 - 7.5) / 117 ≈ 0.44, and with maxScroll 2 the index is (int) (0.88 +
     * 0.5) = 1.
     */
    private void updateScrollFromMouseY(double mouseY, int boxY) {
        int innerTop = boxY + 1;
        int travel = BOX_HEIGHT - THUMB_HEIGHT - 2;
        if (travel <= 0) return;
        float progress = (float) ((mouseY - innerTop - THUMB_HEIGHT / 2.0) / travel);
        this.scrollProgress = Mth.clamp(progress, 0.0F, 1.0F);
        int maxScroll = getMaxScrollIndex();
        this.scrollIndex =
                Mth.clamp(
                        (int) (this.scrollProgress * maxScroll + 0.5F), 0, maxScroll);
    }

    private void drawScrollbarThumb(GuiGraphicsExtractor gfx, int trackX, int boxY, int mouseX, int mouseY) {
        boolean active = isScrollBarActive();
        int travel = BOX_HEIGHT - THUMB_HEIGHT - 2;
        int thumbX = trackX + 1;
        // Uses the same 117-pixel travel as the drag code, so the thumb stays under the cursor
        // while dragging; an inactive thumb sits at the top of the track.
        int thumbY = boxY + 1 + (active ? (int) (this.scrollProgress * travel + 0.5F) : 0);
        boolean hovered = active && isInside(mouseX, mouseY, thumbX, thumbY, THUMB_WIDTH, THUMB_HEIGHT);
        // Picks the disabled, hover or normal thumb row of the texture; during a drag the hover
        // row is kept even when the cursor is off the thumb.
        int v =
                !active
                        ? THUMB_DISABLED_V
                        : (this.dragging || hovered ? THUMB_HOVER_V : THUMB_NORMAL_V);
        gfx.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_TEXTURE,
                thumbX,
                thumbY,
                THUMB_U,
                v,
                THUMB_WIDTH,
                THUMB_HEIGHT,
                TEXTURE_SIZE,
                TEXTURE_SIZE);
    }

    private void drawSlotBackground(
            GuiGraphicsExtractor gfx, int x, int y, boolean selected, boolean hovered) {
        // Selected takes priority over hovered, so hovering the current tab does not change how it
        // looks.
        int v =
                selected ? SLOT_SELECTED_V : (hovered ? SLOT_HOVER_V : SLOT_NORMAL_V);
        gfx.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_TEXTURE,
                x,
                y,
                SLOT_U,
                v,
                SLOT_SIZE,
                SLOT_SIZE,
                TEXTURE_SIZE,
                TEXTURE_SIZE);
    }

    /**
     * Half-open bounds: the right and bottom edges are outside, so adjacent 22-pixel slots never
     * both match one point.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static void playClickSound() {
        Minecraft.getInstance()
                .getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * The count is fixed when filterAfterRefresh builds the entry and only changes on the next
     * refresh.
     */
    private record TabEntry(CategoryDefinition definition, int count) {}
}
