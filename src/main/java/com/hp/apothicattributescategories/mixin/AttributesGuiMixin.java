/*
 * Adds category tabs to the attributes panel by hooking its data refresh, rendering, mouse input,
 * hit testing and exclusion areas. Every hook goes through one per-panel CategoryTabsState,
 * created on first use, and all but the refresh hook return early while the panel is closed.
 * Clicking a tab resets the scroll position and calls refreshData, whose tail hook passes the list
 * to the tabs and re-clamps scrolling. Input hooks run before the panel's own handlers and cancel
 * them only when the tabs report they consumed the event.
 */
package com.hp.apothicattributescategories.mixin;

import com.hp.apothicattributescategories.client.CategoryTabsState;

import dev.shadowsoffire.apothic_attributes.client.AttributesGui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AttributesGui.class, remap = false)
public abstract class AttributesGuiMixin {

    /**
     * Static on the target class, so this scroll fraction is shared by every panel instance rather
     * than held per panel.
     */
    @Shadow protected static float scrollOffset;

    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow protected int startIndex;
    @Shadow protected List<AttributeInstance> data;
    @Shadow protected boolean open;

    @Shadow @Final protected Font font;

    @Shadow public abstract void refreshData();
    @Shadow protected abstract int getOffScreenRows();

    @Unique private CategoryTabsState apothicAttributesCategories$tabs;

    /**
     * Creates the state lazily, so each hook gets the same instance whether or not any other hook
     * ran first.
     */
    @Unique
    private CategoryTabsState apothicAttributesCategories$getTabs() {
        if (this.apothicAttributesCategories$tabs == null) {
            this.apothicAttributesCategories$tabs = new CategoryTabsState();
        }
        return this.apothicAttributesCategories$tabs;
    }

    @Inject(method = "refreshData", at = @At("TAIL"))
    private void apothicAttributesCategories$afterRefreshData(CallbackInfo ci) {
        // Runs after the panel rebuilt its list, so the tab state sees the fresh data before the
        // row counts below are read.
        apothicAttributesCategories$getTabs().filterAfterRefresh(this.data);

        // Keep the scroll position valid for the filtered list
        int offScreen = Math.max(0, this.getOffScreenRows());
        // With no off-screen rows there is nothing to scroll, so both values are zeroed instead of
        // keeping a stale offset.
        if (offScreen == 0) {
            scrollOffset = 0.0f;
            this.startIndex = 0;
        } else {
            scrollOffset = Mth.clamp(scrollOffset, 0.0f, 1.0f);
            // Rounds the fraction to the nearest row: offset 0.4 with 5 off-screen rows gives 2.0
            // + 0.5 = 2.5, which truncates to start index 2.
            this.startIndex = (int) (scrollOffset * offScreen + 0.5);
        }
    }

    /**
     * Injected just before the panel's tooltip call, so the tabs are drawn under any attribute
     * tooltip.
     */
    @Inject(
            method = "extractRenderState",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/shadowsoffire/apothic_attributes/client/AttributesGui;renderTooltip(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V"
            )
    )
    private void apothicAttributesCategories$beforeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (!this.open) return;
        apothicAttributesCategories$getTabs().renderTabs(gfx, this.font, this.leftPos, this.topPos, mouseX, mouseY);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void apothicAttributesCategories$afterRender(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (!this.open) return;
        // Runs at the very end of rendering so a tab's hover tooltip sits on top of everything the
        // panel drew.
        apothicAttributesCategories$getTabs().renderHoveredTooltip(gfx, this.font, mouseX, mouseY);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void apothicAttributesCategories$beforeMouseClicked(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (!this.open) return;

        // The callback is given to the tabs to run for a click they handle; it resets scrolling,
        // and refreshData then triggers the refresh hook above.
        boolean handled = apothicAttributesCategories$getTabs().mouseClicked(
                event.x(),
                event.y(),
                event.button(),
                this.leftPos,
                this.topPos,
                () -> {
                    scrollOffset = 0.0f;
                    this.startIndex = 0;
                    this.refreshData();
                }
        );

        if (handled) {
            // Setting a return value cancels the original mouseClicked, so a click on the tabs
            // never reaches the attribute list.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void apothicAttributesCategories$beforeMouseDragged(MouseButtonEvent event, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir) {
        if (!this.open) return;

        if (apothicAttributesCategories$getTabs().mouseDragged(event.y(), event.button(), this.topPos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void apothicAttributesCategories$beforeMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY, CallbackInfoReturnable<Boolean> cir) {
        if (!this.open) return;

        if (apothicAttributesCategories$getTabs().mouseScrolled(mouseX, mouseY, scrollY, this.leftPos, this.topPos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isMouseOver", at = @At("RETURN"), cancellable = true)
    private void apothicAttributesCategories$afterIsMouseOver(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        // Only turns a false result into true; a hit the panel already reported is left as is.
        if (!this.open || cir.getReturnValueZ()) return;

        if (apothicAttributesCategories$getTabs().isMouseOverTabs(mouseX, mouseY, this.leftPos, this.topPos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getExclusionAreas", at = @At("RETURN"))
    private void apothicAttributesCategories$afterGetExclusionAreas(CallbackInfoReturnable<List<Rect2i>> cir) {
        if (!this.open) return;
        if (!apothicAttributesCategories$getTabs().isEnabled()) return;

        List<Rect2i> areas = cir.getReturnValue();
        // Adds the tab strip to the returned list in place, which needs that list to be mutable; a
        // null list is skipped.
        if (areas != null) {
            areas.add(apothicAttributesCategories$getTabs().getTabsRect(this.leftPos, this.topPos));
        }
    }
}
