package com.hp.apothicattributescategories;

import dev.shadowsoffire.apothic_attributes.client.AttributesGui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

/** The game's part in the tests: the mod loaded, the woven screen opened on a 427x240 screen, and its frames read. */
final class TestGame {
    /** The screen's panel is at 148,37; the tab slots are 22px squares from 123,53 down. */
    static final int TAB_X = 134;
    private static final Pattern ROW = Pattern.compile("^text \"(\\S+:\\S+) ");
    private static long fileVersion;

    private TestGame() {
    }

    /** Loads the mod as the game does, with the client config at its defaults. */
    static void loadMod(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        new ApothicAttributesCategories(new ModContainer());
    }

    static int tabY(int slot) {
        return 64 + slot * 22;
    }

    static AttributesGui open(String... ids) {
        List<AttributeInstance> attributes = new ArrayList<>();
        for (String text : ids) {
            Identifier id = Identifier.tryParse(text);
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.getValue(id);
            if (attribute == null) {
                attribute = BuiltInRegistries.ATTRIBUTE.register(id, new Attribute());
            }
            attributes.add(new AttributeInstance(new Holder<>(attribute), 1.0));
        }
        AttributesGui gui = new AttributesGui(attributes, 427, 240);
        gui.toggleVisibility();
        return gui;
    }

    static List<String> render(AttributesGui gui, int mouseX, int mouseY) {
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor();
        gui.extractRenderState(gfx, mouseX, mouseY, 0.0F);
        return gfx.lines();
    }

    /** The attribute ids of the screen's own rows in a frame, top to bottom. */
    static List<String> rows(AttributesGui gui) {
        List<String> ids = new ArrayList<>();
        for (String line : render(gui, 0, 0)) {
            Matcher matcher = ROW.matcher(line);
            if (matcher.find()) {
                ids.add(matcher.group(1));
            }
        }
        return ids;
    }

    static boolean click(AttributesGui gui, int x, int y) {
        return gui.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    /** Writes the category file, with a modification time that differs from any before it. */
    static void writeCategories(Path gameDir, String json) throws IOException {
        Path file = gameDir.resolve("config/apothic_attributes_categories.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 1000 * ++fileVersion));
    }
}
