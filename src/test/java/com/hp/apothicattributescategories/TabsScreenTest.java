/*
 * Tests of the category tabs woven into the attributes screen, using the default categories and
 * TestGame's 427x240 screen, whose tab column sits left of the panel at 104,37. Each test reloads
 * the mod with the config at its defaults and first selects the all tab, because the selected tab
 * and the list's scroll offset are static and outlive a screen. Frames are read as text lines: tab
 * slots are the 22x22 blits, icons are the item lines at x 126, and rows are the screen's own text
 * lines.
 */
package com.hp.apothicattributescategories;

import static com.hp.apothicattributescategories.TestGame.TAB_X;
import static com.hp.apothicattributescategories.TestGame.click;
import static com.hp.apothicattributescategories.TestGame.open;
import static com.hp.apothicattributescategories.TestGame.render;
import static com.hp.apothicattributescategories.TestGame.rows;
import static com.hp.apothicattributescategories.TestGame.tabY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.apothicattributescategories.config.CategoryClientConfig;

import dev.shadowsoffire.apothic_attributes.client.AttributesGui;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tab jobs, through the woven attributes screen, with the default categories. */
class TabsScreenTest {
    /**
     * Eight attributes that fill every default category; with all that makes seven tabs, one more
     * than the six slots shown.
     */
    private static final String[] SEVEN_CATEGORIES = {"minecraft:attack_damage", "minecraft:armor", "minecraft:max_health",
            "minecraft:movement_speed", "examplemod:spell_power", "examplemod:widget", "minecraft:attack_speed", "minecraft:armor_toughness"};
    /**
     * The tab panel texture, drawn 44 pixels left of the attributes panel at 148,37 and just as
     * tall, 166.
     */
    private static final String PANEL = "blit apothic_attributes_categories:textures/gui/category_tabs.png at 104,37 uv 0,0 size 48x166";
    /**
     * Texture region of the slot that is drawn for the selected tab.
     */
    private static final String SELECTED_SLOT = "uv 52,48 size 22x22";

    @TempDir
    static Path game;

    @BeforeEach
    void loadModOnAll() {
        TestGame.loadMod(game);
        // The remembered tab and the list scroll outlive a screen: start each test from "all", at the top.
        click(open("minecraft:armor"), TAB_X, tabY(0));
    }

    private static long count(List<String> frame, String part) {
        return frame.stream().filter(line -> line.contains(part)).count();
    }

    /**
     * Size of the sound manager's list of played sounds, used to count click sounds.
     */
    private static int soundsPlayed() {
        return Minecraft.getInstance().getSoundManager().played().size();
    }

    @Test
    void openingDrawsPanelTitleSlotsIconsAndAllRows() {
        AttributesGui gui = open("minecraft:attack_damage", "minecraft:armor", "examplemod:spell_power");
        List<String> frame = render(gui, 0, 0);
        assertTrue(frame.contains(PANEL));
        assertTrue(frame.contains("text \"Categories\" at 111,42"));
        // all, combat, defense and magic: the empty categories are hidden.
        assertEquals(4, count(frame, "size 22x22"));
        // Slot y values step by 22 from 56: the book for all, the sword for combat, the shield for
        // defense and the amethyst shard for magic.
        assertEquals(List.of("item minecraft:book at 126,56", "item minecraft:diamond_sword at 126,78",
                "item minecraft:shield at 126,100", "item minecraft:amethyst_shard at 126,122"),
                frame.stream().filter(line -> line.startsWith("item ")).toList());
        assertEquals(List.of("minecraft:attack_damage", "minecraft:armor", "examplemod:spell_power"), rows(gui));
    }

    @Test
    void clickingATabFiltersTheRowsOnce() {
        AttributesGui gui = open("minecraft:attack_damage", "minecraft:armor", "examplemod:spell_power");
        int sounds = soundsPlayed();
        // tabY(2) is y 108, the third slot, which is defense; the click is consumed and plays one
        // button click sound.
        assertTrue(click(gui, TAB_X, tabY(2)));
        assertEquals(List.of("minecraft:armor"), rows(gui));
        assertEquals(sounds + 1, soundsPlayed());
        assertEquals("minecraft:ui.button.click",
                Minecraft.getInstance().getSoundManager().played().get(sounds).sound().toString());

        // Clicking the tab that is already selected is still consumed, but it changes nothing and
        // plays no sound.
        assertTrue(click(gui, TAB_X, tabY(2)));
        assertEquals(List.of("minecraft:armor"), rows(gui));
        assertEquals(sounds + 1, soundsPlayed());
    }

    @Test
    void moreThanSixTabsScrollByWheelAndTrack() {
        AttributesGui gui = open(SEVEN_CATEGORIES);
        assertEquals(6, count(render(gui, 0, 0), "size 22x22"));
        // Pressing low on the track scrolls to the end; dragging to its top scrolls back.
        assertTrue(click(gui, 114, 180));
        assertTrue(render(gui, 0, 0).contains("item minecraft:diamond_sword at 126,56"));
        // Dragging from y 53 by -127 pulls the thumb back to the top, which brings all's book back
        // to slot 0.
        assertTrue(gui.mouseDragged(new MouseButtonEvent(114, 53, 0), 0.0, -127.0));
        assertTrue(render(gui, 0, 0).contains("item minecraft:book at 126,56"));

        // Wheel over the tab column: scrolling down by 3 is clamped to the single tab of overflow.
        assertTrue(gui.mouseScrolled(TAB_X, 100, 0.0, -3.0));
        assertTrue(render(gui, 0, 0).contains("item minecraft:diamond_sword at 126,56"));
        // Over the list, the wheel is the screen's: it scrolls the rows, not the tabs.
        assertTrue(gui.mouseScrolled(200, 100, 0.0, -1.0));
        // Eight rows leave two off screen: the offset 0 minus -1/2 gives 0.5, and (int)(0.5*2+0.5)
        // = 1, so the list starts at armor.
        assertEquals("minecraft:armor", rows(gui).get(0));
        assertTrue(render(gui, 0, 0).contains("item minecraft:diamond_sword at 126,56"));
    }

    @Test
    void hoveredTabTooltipShowsNameAndCount() {
        AttributesGui gui = open("minecraft:attack_damage", "minecraft:attack_speed", "minecraft:armor");
        List<String> frame = render(gui, TAB_X, tabY(1));
        // Combat holds attack damage and attack speed, hence 2, and the tooltip is anchored at the
        // mouse, 134,86.
        assertEquals("tooltip at 134,86: Combat | [GRAY]2 attributes", frame.get(frame.size() - 1));

        CategoryClientConfig.SHOW_COUNT_IN_TOOLTIP.set(false);
        frame = render(gui, TAB_X, tabY(1));
        assertEquals("tooltip at 134,86: Combat", frame.get(frame.size() - 1));
    }

    @Test
    void emptyCategoriesAreHiddenAndASelectedOneThatEmptiesFallsBackToAll() {
        // Selects combat, to be remembered, while combat still has a row.
        click(open("minecraft:attack_damage", "minecraft:armor"), TAB_X, tabY(1));
        AttributesGui gui = open("minecraft:armor");
        List<String> frame = render(gui, 0, 0);
        // With only armor, combat is empty and hidden, which leaves all and defense; the
        // remembered combat falls back to all, whose slot at 123,53 is drawn as selected.
        assertEquals(2, count(frame, "size 22x22"));
        assertTrue(frame.contains("blit apothic_attributes_categories:textures/gui/category_tabs.png at 123,53 " + SELECTED_SLOT));

        CategoryClientConfig.HIDE_EMPTY_CATEGORIES.set(false);
        // refreshData picks up the changed switch; all seven categories now show, but only six
        // slots fit.
        gui.refreshData();
        assertEquals(6, count(render(gui, 0, 0), "size 22x22"));
    }

    @Test
    void aNewScreenOpensOnTheRememberedTabOnlyWhenSet() {
        // Selects defense in slot 2 on one screen; a new screen then opens on it, listing only
        // armor and armor toughness.
        click(open(SEVEN_CATEGORIES), TAB_X, tabY(2));
        assertEquals(List.of("minecraft:armor", "minecraft:armor_toughness"), rows(open(SEVEN_CATEGORIES)));

        CategoryClientConfig.REMEMBER_SELECTED_CATEGORY.set(false);
        // Without remembering, the new screen opens on all: eight rows, six of them visible.
        assertEquals(6, rows(open(SEVEN_CATEGORIES)).size());
    }

    @Test
    void tabsCountAsTheScreenWhileItIsOpen() {
        AttributesGui gui = open("minecraft:armor");
        // 110,40 is left of the attributes panel but inside the tab column, so the screen claims
        // it.
        assertTrue(gui.isMouseOver(110, 40));
        // The screen's own area comes first, then the 44-wide tab column to its left.
        assertEquals("[rect at 148,37 size 131x166, rect at 104,37 size 44x166]", gui.getExclusionAreas().toString());

        gui.toggleVisibility();
        assertFalse(gui.isMouseOver(110, 40));
        assertTrue(gui.getExclusionAreas().isEmpty());
    }

    @Test
    void disabledTabsDrawAndConsumeNothing() {
        // Combat is remembered before the tabs are switched off.
        click(open(SEVEN_CATEGORIES), TAB_X, tabY(1));
        CategoryClientConfig.ENABLED.set(false);
        AttributesGui gui = open(SEVEN_CATEGORIES);
        assertEquals(0, count(render(gui, TAB_X, tabY(1)), "category_tabs.png"));
        // The remembered combat filter is not applied, so all eight rows are in the list and six
        // are shown.
        assertEquals(6, rows(gui).size());
        assertFalse(click(gui, TAB_X, tabY(0)));
        assertFalse(gui.mouseScrolled(TAB_X, 100, 0.0, -1.0));
        assertFalse(gui.isMouseOver(110, 40));
    }

    @Test
    void listScrollIsResetWhenTheRowsFitAndKeptOtherwise() {
        AttributesGui gui = open(SEVEN_CATEGORIES);
        // Two notches down over the list: with two rows off screen the offset reaches 1, so the
        // rows start at index 2.
        gui.mouseScrolled(200, 100, 0.0, -2.0);
        assertEquals("minecraft:max_health", rows(gui).get(0));
        // The scroll offset is the screen's static: a longer list opens at the same place, rounded to a row.
        String[] ten = {"a:r0", "a:r1", "a:r2", "a:r3", "a:r4", "a:r5", "a:r6", "a:r7", "a:r8", "a:r9"};
        // Ten rows leave four off screen, and the kept offset 1 gives start index 4.
        assertEquals("a:r4", rows(open(ten)).get(0));
        // A list that fits is pinned to the top, so the next long one opens at its top.
        open("minecraft:armor");
        assertEquals("a:r0", rows(open(ten)).get(0));
    }
}
