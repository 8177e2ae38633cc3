/*
 * JUnit tests for the category JSON file in the game's config folder. Both tests share one static
 * temporary game folder and reload the mod before each, so a file one test writes is seen by the
 * next; OrderAnnotation puts the first-use test ahead of any write. They drive the woven screen
 * through TestGame's helpers and read frames back as text lines. They check that defaults are
 * written on first use, that edits are reloaded when the file's modification time changes, that
 * invalid JSON brings back the defaults, and where tab icons come from.
 */
package com.hp.apothicattributescategories;

import static com.hp.apothicattributescategories.TestGame.TAB_X;
import static com.hp.apothicattributescategories.TestGame.click;
import static com.hp.apothicattributescategories.TestGame.open;
import static com.hp.apothicattributescategories.TestGame.render;
import static com.hp.apothicattributescategories.TestGame.rows;
import static com.hp.apothicattributescategories.TestGame.tabY;
import static com.hp.apothicattributescategories.TestGame.writeCategories;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.apothicattributescategories.client.CategoryDefinition;
import com.hp.apothicattributescategories.client.CategoryRegistry;
import com.hp.apothicattributescategories.config.CategoryClientConfig;

import dev.shadowsoffire.apothic_attributes.client.AttributesGui;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The category file in the game's config folder: first use, hot reload, and custom icons. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CategoryFileTest {
    /**
     * Static, so the folder and its category file persist across both tests of this class instead
     * of being fresh for each test.
     */
    @TempDir
    static Path game;

    @BeforeEach
    void loadMod() {
        TestGame.loadMod(game);
    }

    /**
     * Must run first, because the file must not exist yet for the default-writing path to be
     * taken.
     */
    @Test
    @Order(1)
    void fileIsWrittenWithDefaultsOnFirstUseAndReloadedWhenEdited() throws Exception {
        AttributesGui gui = open("minecraft:attack_damage", "minecraft:armor");
        Path file = game.resolve("config/apothic_attributes_categories.json");
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(List.of("all", "combat", "defense", "survival", "mobility", "magic", "other"),
                written.getAsJsonArray("categories").asList().stream()
                        .map(entry -> entry.getAsJsonObject().get("id").getAsString()).toList());
        assertTrue(Files.isDirectory(game.resolve("config/apothic_attributes_categories_icons")));
        // With only attack damage and armor, just all, combat and defense have attributes; the
        // other four defaults are hidden as empty, so three 22x22 slots are drawn.
        assertEquals(3, render(gui, 0, 0).stream().filter(line -> line.contains("size 22x22")).count());

        // The newer modification time makes the next open reload. The file names only tanky, yet
        // all still takes slot 0, so tanky lands in slot 1 at y 86.
        writeCategories(game, "{\"categories\": [{\"id\": \"tanky\", \"name\": \"Tanky\", \"attributes\": [\"minecraft:armor\"]}]}");
        gui = open("minecraft:attack_damage", "minecraft:armor");
        click(gui, TAB_X, tabY(1));
        assertEquals(List.of("minecraft:armor"), rows(gui));
        List<String> frame = render(gui, TAB_X, tabY(1));
        // The tooltip sits at the mouse position, and the count 1 is the single armor attribute
        // that tanky matched.
        assertEquals("tooltip at 134,86: Tanky | [GRAY]1 attributes", frame.get(frame.size() - 1));

        // Unparseable JSON: the frame then shows the default combat sword and defense shield in
        // slots 1 and 2, not the tanky layout.
        writeCategories(game, "{\"categories\": [ not json");
        frame = render(open("minecraft:attack_damage", "minecraft:armor"), 0, 0);
        assertTrue(frame.contains("item minecraft:diamond_sword at 126,78"));
        assertTrue(frame.contains("item minecraft:shield at 126,100"));
        // Without a further change to the file, repeated lookups return the same list instance
        // instead of reloading.
        assertSame(CategoryRegistry.getCategories(), CategoryRegistry.getCategories());
    }

    /**
     * Icon sources: an item id, a resource texture, a file: path under config, and a bare file
     * name that is looked up in the icons folder.
     */
    @Test
    void iconsComeFromItemsResourceIdsAndLocalImages() throws Exception {
        Path config = game.resolve("config");
        Files.createDirectories(config.resolve("apothic_attributes_categories_icons"));
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", config.resolve("local.png").toFile());
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png",
                config.resolve("apothic_attributes_categories_icons/folder.png").toFile());
        Files.writeString(config.resolve("broken.png"), "not an image");
        String json = "{\"categories\": ["
                + "{\"id\": \"all\"}, {\"id\": \"sword\", \"icon\": \"minecraft:diamond_sword\"},"
                + "{\"id\": \"unknown\", \"icon\": \"minecraft:no_such_item\"},"
                + "{\"id\": \"resource\", \"iconTexture\": \"minecraft:textures/mob_effect/strength.png\"},"
                + "{\"id\": \"local\", \"iconTexture\": \"file:local.png\"}, {\"id\": \"folder\", \"icon\": \"folder.png\"},"
                + "{\"id\": \"missing\", \"icon\": \"minecraft:shield\", \"iconTexture\": \"file:missing.png\"},"
                + "{\"id\": \"broken\", \"icon\": \"minecraft:shield\", \"iconTexture\": \"file:broken.png\"}]}";
        writeCategories(game, json);
        // Every category here except all is empty, so hiding must be off for these tabs to be
        // drawn; only six slots fit, and slots 1 to 4 are checked below.
        CategoryClientConfig.HIDE_EMPTY_CATEGORIES.set(false);
        List<String> frame = render(open("minecraft:armor"), 0, 0);
        Map<String, CategoryDefinition> byId = CategoryRegistry.getCategories().stream()
                .collect(Collectors.toMap(CategoryDefinition::id, Function.identity()));
        Function<String, Identifier> texture = id -> CategoryRegistry.getIconTexture(byId.get(id));

        assertTrue(frame.contains("item minecraft:diamond_sword at 126,78"));
        // The unknown item id shows the book, the same icon that all shows in slot 0 when it names
        // none.
        assertTrue(frame.contains("item minecraft:book at 126,100"));
        assertTrue(frame.contains("blit minecraft:textures/mob_effect/strength.png at 126,122 uv 0,0 size 16x16"));
        Identifier local = texture.apply("local");
        // A local image is registered under a generated id, so that id is read back from the
        // registry instead of being written out.
        assertTrue(frame.contains("blit " + local + " at 126,144 uv 0,0 size 16x16"));
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(local));
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(texture.apply("folder")));
        // A missing or undecodable file gives no texture, and broken then falls back to its item
        // icon, the shield.
        assertNull(texture.apply("missing"));
        assertNull(texture.apply("broken"));
        assertEquals("minecraft:shield", CategoryRegistry.getIcon(byId.get("broken")).toString());

        // Rewriting the same content with a new time forces a reload, which the getCategories call
        // performs; the earlier local texture is released and replaced by one under a new id.
        writeCategories(game, json);
        CategoryRegistry.getCategories();
        assertNull(Minecraft.getInstance().getTextureManager().getTexture(local));
        assertNotEquals(local, texture.apply("local"));
    }
}
