/*
 * Tests of how CategoryRegistry matches attribute ids to categories, how it cleans up a loaded
 * file, and how CategoryDefinition builds display names, on one temporary game folder with the mod
 * loaded once.
 */
package com.hp.apothicattributescategories;

import static com.hp.apothicattributescategories.TestGame.writeCategories;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.apothicattributescategories.client.CategoryDefinition;
import com.hp.apothicattributescategories.client.CategoryRegistry;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How a loaded file is cleaned up, how attributes are matched to categories, and how names are shown. */
class CategoryRulesTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void loadMod() {
        TestGame.loadMod(game);
    }

    /**
     * Registers a fresh attribute under the id and asks the registry for its category id.
     */
    private static String categoryOf(String id) {
        return CategoryRegistry.resolveCategory(
                BuiltInRegistries.ATTRIBUTE.register(Identifier.tryParse(id), new Attribute()));
    }

    @Test
    void exactAttributesBeatNamespacesWhichBeatKeywords() throws Exception {
        writeCategories(game, "{\"categories\": ["
                + "{\"id\": \"by_namespace\", \"namespaces\": [\"test\"], \"keywords\": [\"power\"]},"
                + "{\"id\": \"by_keyword\", \"keywords\": [\"alpha\"]},"
                + "{\"id\": \"exact\", \"attributes\": [\"test:alpha_power\"]}]}");
        assertEquals("exact", categoryOf("test:alpha_power"));
        // test:alpha has no exact entry, so its namespace test wins over the alpha keyword.
        assertEquals("by_namespace", categoryOf("test:alpha"));
        assertEquals("by_keyword", categoryOf("other:alpha"));
        // power matches a keyword of by_namespace, so keywords on an entry count even when that
        // entry also lists namespaces.
        assertEquals("by_namespace", categoryOf("other:power"));
        // Nothing matches, so the result is the fallback category other.
        assertEquals("other", categoryOf("other:nothing"));
    }

    @Test
    void loadedEntriesAreCleanedUp() throws Exception {
        writeCategories(game, "{\"categories\": [null, {\"id\": \" \"}, {\"id\": \" Combat \", \"name\": \" Fight \","
                + " \"attributes\": [\" Test:Alpha \", \"\", null]}, {\"id\": \"combat\", \"name\": \"Again\"}]}");
        // Null entries and blank ids are dropped. Ids, names and attribute ids are trimmed, and
        // ids and attribute ids are lower-cased; empty or null attribute ids are removed. The
        // second combat is a duplicate, so the first one's name Fight is kept, and all and other
        // are added around it.
        List<CategoryDefinition> categories = CategoryRegistry.getCategories();
        assertEquals(List.of("all", "combat", "other"), categories.stream().map(CategoryDefinition::id).toList());
        assertEquals("Fight", categories.get(1).name());
        assertEquals(List.of("test:alpha"), categories.get(1).attributes());
    }

    @Test
    void displayNamesAreTranslatedLiteralOrTheDefaultKey() {
        List<String> none = List.of();
        // A lang: prefix makes the rest a translation key and a plain name is shown as written; a
        // blank name uses the default key built from the id, which here gives Defense.
        assertEquals("Magic", new CategoryDefinition("x", "lang:apothic_attributes_categories.category.magic",
                "", "", none, none, none).displayName().getString());
        assertEquals("Elemental", new CategoryDefinition("x", "Elemental", "", "", none, none, none).displayName().getString());
        assertEquals("Defense", new CategoryDefinition("defense", " ", "", "", none, none, none).displayName().getString());
    }
}
