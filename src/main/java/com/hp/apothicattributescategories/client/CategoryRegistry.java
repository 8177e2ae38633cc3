/*
 * Loads category definitions from a JSON file in the config directory and assigns each attribute
 * to a category id; if the file is missing, it writes a default file first. All state is static.
 * ensureLoaded does the one-time setup and then reloads whenever the file's modification time
 * changes. Each load ends in applyCategories, which swaps in the new category list, rebuilds the
 * exact, namespace and keyword lookup maps, clears the attribute, icon and texture caches and
 * releases dynamically registered textures. resolveCategory computes an attribute's category once
 * and caches it until the next reload.
 */
package com.hp.apothicattributescategories.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 作用：属性分类注册表，负责加载 JSON 配置、管理分类列表，并为属性归类。
 * 加载流程：
 * 1. 首次调用 ensureLoaded() 时，若配置文件不存在则写入默认内容
 * 2. 读取配置文件，解析为 CategoryDefinition 列表
 * 3. 构建 精确属性→分类 / 命名空间→分类 / 关键词→分类 的匹配映射
 * 4. 后续每次打开界面时检查文件修改时间，有变化则自动热重载
 * 匹配优先级：精确属性 → 命名空间 → 路径关键词 → other（兜底）。
 */
public final class CategoryRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(CategoryRegistry.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String CONFIG_FILE_NAME = "apothic_attributes_categories.json";
    private static final String ICONS_DIR_NAME = "apothic_attributes_categories_icons";

    /**
     * This list is replaced as a whole on each load, never edited in place. Lists from sanitize
     * and createDefaultCategories are unmodifiable.
     */
    private static List<CategoryDefinition> categories = Collections.emptyList();
    /**
     * Keyed by attribute registry id, with category ids as values. It is cleared on every reload
     * so that changed rules take effect.
     */
    private static final Map<Identifier, String> ATTRIBUTE_CACHE = new HashMap<>();
    private static final Map<String, ItemStack> ICON_CACHE = new HashMap<>();
    /**
     * Stores an Optional so that a category whose texture resolved to nothing is cached as empty.
     * Without this, every call would re-read the file and register another texture.
     */
    private static final Map<String, Optional<Identifier>> TEXTURE_CACHE = new HashMap<>();
    /**
     * Holds every identifier that loadLocalTexture has registered with the texture manager, so
     * they can all be released together on the next reload.
     */
    private static final Set<Identifier> DYNAMIC_TEXTURES = new HashSet<>();
    /**
     * These three maps are keyed by category id, and a category gets an entry only when the
     * matching list is non-empty. Keywords stay a List so they are tried in config order.
     */
    private static final Map<String, Set<String>> EXACT_MAP = new HashMap<>();
    private static final Map<String, Set<String>> NAMESPACE_MAP = new HashMap<>();
    private static final Map<String, List<String>> KEYWORD_MAP = new HashMap<>();

    /**
     * Set whenever the file is read or the default is written. A differing timestamp in
     * ensureLoaded triggers a reload.
     */
    private static FileTime lastModified = null;
    private static boolean initialized = false;
    /**
     * Incremented for each loaded texture, so every registration gets a new identifier. For
     * example, category_combat_1 becomes category_combat_2 after a reload.
     */
    private static int dynamicVersion = 0;

    private CategoryRegistry() {
    }

    public static void ensureLoaded() {
        Path path = getConfigPath();
        if (!initialized) {
            // The flag is set before any I/O, so a failing first load never repeats the setup on
            // later calls.
            initialized = true;
            ensureIconsDir();
            if (!Files.exists(path)) {
                writeDefaultConfig(path);
            }
            loadFromDisk(path);
            return;
        }
        // On later calls, a reload happens only when the modification time differs. If the file is
        // deleted or its time can't be read, the current categories are kept.
        try {
            if (Files.exists(path)) {
                FileTime current = Files.getLastModifiedTime(path);
                // A null value means no time was recorded, for instance when a read failed before
                // recording one, and it forces a reload.
                if (lastModified == null || !current.equals(lastModified)) {
                    loadFromDisk(path);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static List<CategoryDefinition> getCategories() {
        // Each call may trigger a reload, so the returned list can differ from a previous call's.
        // A list a caller already holds is never changed.
        ensureLoaded();
        return categories;
    }

    public static ItemStack getIcon(CategoryDefinition def) {
        // createIconStack runs once per category id per reload. After that, the same ItemStack
        // instance is returned.
        return ICON_CACHE.computeIfAbsent(def.id(), key -> def.createIconStack());
    }

    public static Identifier getIconTexture(CategoryDefinition def) {
        Optional<Identifier> cached = TEXTURE_CACHE.get(def.id());
        // A null from get means this id has not been resolved yet, while an empty Optional means
        // it was resolved to no texture.
        if (cached != null) {
            return cached.orElse(null);
        }
        Identifier resolved = resolveIconTexture(def);
        TEXTURE_CACHE.put(def.id(), Optional.ofNullable(resolved));
        return resolved;
    }

    /** 对一个属性进行分类匹配，返回其分类 id（匹配不到则用 other） */
    public static String resolveCategory(Attribute attribute) {
        ensureLoaded();
        Identifier id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        // An attribute missing from the registry goes to "other" without being cached.
        if (id == null) {
            return CategoryDefinition.ID_OTHER;
        }
        return ATTRIBUTE_CACHE.computeIfAbsent(id, CategoryRegistry::computeCategory);
    }

    /**
     * The spec is resolved in order. A "file:" prefix means a local file with the prefix removed.
     * No colon means a local path, such as "my_icon.png". Otherwise the spec is parsed as a
     * resource identifier, such as "minecraft:textures/mob_effect/strength.png", and a colon
     * string that is not a valid identifier, such as an absolute Windows path, is tried as a local
     * file last.
     */
    private static Identifier resolveIconTexture(CategoryDefinition def) {
        String spec = def.resolvedTextureSpec();
        if (spec.isEmpty()) {
            return null;
        }
        if (spec.startsWith("file:")) {
            return loadLocalTexture(def.id(), spec.substring("file:".length()).trim());
        }
        if (!spec.contains(":")) {
            return loadLocalTexture(def.id(), spec);
        }
        Identifier loc = Identifier.tryParse(spec);
        if (loc != null) {
            return loc;
        }
        return loadLocalTexture(def.id(), spec);
    }

    /**
     * A relative path is tried first under the config directory and then under the icons
     * directory. For example, "my_icon.png" is looked up as config/my_icon.png, then as
     * config/apothic_attributes_categories_icons/my_icon.png. An absolute path is used as given.
     */
    private static Identifier loadLocalTexture(String categoryId, String rawPath) {
        if (rawPath == null || rawPath.isBlank()) {
            return null;
        }
        Path configDir = FMLPaths.CONFIGDIR.get().toAbsolutePath().normalize();
        Path filePath = Path.of(rawPath);
        if (!filePath.isAbsolute()) {
            Path direct = configDir.resolve(rawPath).normalize();
            if (Files.isRegularFile(direct)) {
                filePath = direct;
            } else {
                filePath = configDir.resolve(ICONS_DIR_NAME).resolve(rawPath).normalize();
            }
        }
        if (!Files.isRegularFile(filePath)) {
            // Returning null caches an empty result, so the warning is logged once per category
            // per reload.
            LOGGER.warn("Custom category icon file not found for '{}': {}", categoryId, filePath);
            return null;
        }
        try (InputStream in = Files.newInputStream(filePath)) {
            NativeImage image = NativeImage.read(in);
            // Any character outside lowercase letters, digits, "_", "." and "-" becomes "_", so
            // the value is a legal identifier path. For example, "my cat" becomes "my_cat".
            String safeId = categoryId.replaceAll("[^a-z0-9_.-]", "_");
            DynamicTexture texture = new DynamicTexture(() -> "apothic_attributes_categories_" + safeId, image);
            Identifier texLoc = Identifier.fromNamespaceAndPath("apothic_attributes_categories", "dynamic/category_" + safeId + "_" + (++dynamicVersion));
            // Once registered, the texture is tracked so that releaseDynamicTextures can free it
            // on the next reload.
            Minecraft.getInstance().getTextureManager().register(texLoc, texture);
            DYNAMIC_TEXTURES.add(texLoc);
            return texLoc;
        } catch (IOException exception) {
            // A read failure also returns null, and the caller caches that as no texture.
            LOGGER.error("Failed to load custom category icon '{}' from {}", categoryId, filePath, exception);
            return null;
        }
    }

    /**
     * Frees every tracked texture and then forgets them. With an empty set it does nothing, and it
     * skips the release calls when no client or texture manager is available.
     */
    private static void releaseDynamicTextures() {
        if (DYNAMIC_TEXTURES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.getTextureManager() != null) {
            for (Identifier loc : DYNAMIC_TEXTURES) {
                mc.getTextureManager().release(loc);
            }
        }
        DYNAMIC_TEXTURES.clear();
    }

    /**
     * Makes three passes in list order: exact ids, then namespaces, then path keywords. A later
     * pass runs only when no category matched in the earlier one, so an exact match in a late
     * category beats a namespace match in an early one. Within a pass, the earliest category wins.
     * For example, "somemod:spell_damage" becomes combat, because "damage" is found before magic's
     * "spell". "all" and "other" are never chosen here, even if the config gives them lists.
     */
    private static String computeCategory(Identifier id) {
        // Lowercased so that the comparisons line up with the lists that cleanList lowercased.
        String fullId = id.toString().toLowerCase(Locale.ROOT);
        String namespace = id.getNamespace().toLowerCase(Locale.ROOT);
        String path = id.getPath().toLowerCase(Locale.ROOT);

        for (CategoryDefinition def : categories) {
            if (def.isSpecial()) {
                continue;
            }
            Set<String> exacts = EXACT_MAP.get(def.id());
            if (exacts != null && exacts.contains(fullId)) {
                return def.id();
            }
        }
        for (CategoryDefinition def : categories) {
            if (def.isSpecial()) {
                continue;
            }
            Set<String> namespaces = NAMESPACE_MAP.get(def.id());
            if (namespaces != null && namespaces.contains(namespace)) {
                return def.id();
            }
        }
        for (CategoryDefinition def : categories) {
            if (def.isSpecial()) {
                continue;
            }
            List<String> keywords = KEYWORD_MAP.get(def.id());
            if (keywords != null) {
                for (String keyword : keywords) {
                    // This is a substring test on the path only, so the keyword "heal" also
                    // matches "overheal".
                    if (path.contains(keyword)) {
                        return def.id();
                    }
                }
            }
        }
        return CategoryDefinition.ID_OTHER;
    }

    private static Path getConfigPath() {
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME);
    }

    /**
     * A failure here is ignored. Local icons placed in this folder would then simply not be found.
     */
    private static void ensureIconsDir() {
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve(ICONS_DIR_NAME));
        } catch (IOException ignored) {
        }
    }

    /**
     * The modification time is recorded before parsing, so a file that fails to parse is not
     * re-read until it changes again, and defaults are used in the meantime. A null, missing or
     * empty category list also falls back to defaults, and the file itself is left untouched.
     */
    private static void loadFromDisk(Path path) {
        List<CategoryDefinition> loaded = null;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            lastModified = Files.getLastModifiedTime(path);
            ConfigFileData data = GSON.fromJson(reader, ConfigFileData.class);
            if (data != null && data.categories != null && !data.categories.isEmpty()) {
                loaded = sanitize(data.categories);
            }
        } catch (IOException | JsonParseException exception) {
            LOGGER.error("Failed to read {}, falling back to default categories", path, exception);
        }

        if (loaded == null || loaded.isEmpty()) {
            loaded = createDefaultCategories();
        }

        applyCategories(loaded);
    }

    /**
     * Entries with a null or blank id are skipped. Ids are trimmed and lowercased, and a duplicate
     * after this step is dropped with the first one kept, so "Combat" and "combat " yield one
     * category. A missing "all" is inserted at the front and a missing "other" is appended at the
     * end, while ones given in the config keep their position.
     */
    private static List<CategoryDefinition> sanitize(List<CategoryEntry> entries) {
        List<CategoryDefinition> result = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        boolean hasAll = false;
        boolean hasOther = false;
        for (CategoryEntry entry : entries) {
            if (entry == null || entry.id == null || entry.id.isBlank()) {
                continue;
            }
            String id = entry.id.trim().toLowerCase(Locale.ROOT);
            if (!seen.add(id)) {
                continue;
            }
            if (CategoryDefinition.ID_ALL.equals(id)) {
                hasAll = true;
            }
            if (CategoryDefinition.ID_OTHER.equals(id)) {
                hasOther = true;
            }
            result.add(new CategoryDefinition(
                    id,
                    entry.name == null ? "" : entry.name.trim(),
                    entry.icon == null ? "" : entry.icon.trim(),
                    entry.iconTexture == null ? "" : entry.iconTexture.trim(),
                    cleanList(entry.attributes),
                    cleanList(entry.namespaces),
                    cleanList(entry.keywords)
            ));
        }
        if (!hasAll) {
            result.add(0, defaultAllCategory());
        }
        if (!hasOther) {
            result.add(defaultOtherCategory());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Drops null and blank items, then trims and lowercases the rest, so "Minecraft:Armor" matches
     * "minecraft:armor". Duplicates are kept.
     */
    private static List<String> cleanList(List<String> input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> cleaned = new ArrayList<>();
        for (String item : input) {
            if (item == null || item.isBlank()) {
                continue;
            }
            cleaned.add(item.trim().toLowerCase(Locale.ROOT));
        }
        return Collections.unmodifiableList(cleaned);
    }

    private static void applyCategories(List<CategoryDefinition> list) {
        // Textures are released before the swap, because the cleared TEXTURE_CACHE would otherwise
        // lose track of them while they stay registered.
        releaseDynamicTextures();
        categories = list;
        ATTRIBUTE_CACHE.clear();
        ICON_CACHE.clear();
        TEXTURE_CACHE.clear();
        EXACT_MAP.clear();
        NAMESPACE_MAP.clear();
        KEYWORD_MAP.clear();
        for (CategoryDefinition def : list) {
            // Exact and namespace lists are copied into HashSets for contains lookups. Keywords
            // stay as the definition's list to keep their order.
            if (!def.attributes().isEmpty()) {
                EXACT_MAP.put(def.id(), new HashSet<>(def.attributes()));
            }
            if (!def.namespaces().isEmpty()) {
                NAMESPACE_MAP.put(def.id(), new HashSet<>(def.namespaces()));
            }
            if (!def.keywords().isEmpty()) {
                KEYWORD_MAP.put(def.id(), def.keywords());
            }
        }
    }

    /**
     * Turns the default definitions into plain entries with readme lines so that Gson can write
     * them. If the write fails, the error is logged and the following loadFromDisk falls back to
     * defaults.
     */
    private static void writeDefaultConfig(Path path) {
        ConfigFileData fileData = new ConfigFileData();
        fileData._readme = List.of(
                "You can add, remove, or reorder categories here. Changes reload automatically when reopening the Attributes GUI.",
                "name: literal display text (e.g. \"Elemental\") or \"lang:<translation_key>\".",
                "icon: item ID (e.g. \"minecraft:diamond_sword\").",
                "iconTexture: optional 16x16 texture path, either a resource path (e.g. \"minecraft:textures/mob_effect/strength.png\") or a local PNG under config/apothic_attributes_categories_icons/ (e.g. \"file:my_icon.png\").",
                "attributes / namespaces / keywords: matching priority is exact attributes -> namespaces -> path keywords -> other.",
                "可在此自由新增、删改或调整分类顺序，保存后重新打开属性界面自动热重载；iconTexture 支持资源路径或 config/apothic_attributes_categories_icons/ 下的本地 PNG 图片。"
        );
        fileData.categories = new ArrayList<>();
        for (CategoryDefinition def : createDefaultCategories()) {
            CategoryEntry entry = new CategoryEntry();
            entry.id = def.id();
            entry.name = def.name();
            entry.icon = def.icon();
            entry.iconTexture = def.iconTexture();
            entry.attributes = new ArrayList<>(def.attributes());
            entry.namespaces = new ArrayList<>(def.namespaces());
            entry.keywords = new ArrayList<>(def.keywords());
            fileData.categories.add(entry);
        }
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(fileData, writer);
            }
            lastModified = Files.getLastModifiedTime(path);
        } catch (IOException exception) {
            LOGGER.error("Failed to write default {}", path, exception);
        }
    }

    /**
     * Both special categories carry empty matching lists, and computeCategory skips them anyway.
     */
    private static CategoryDefinition defaultAllCategory() {
        return new CategoryDefinition(
                CategoryDefinition.ID_ALL,
                "lang:apothic_attributes_categories.category.all",
                "minecraft:book",
                "",
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    private static CategoryDefinition defaultOtherCategory() {
        return new CategoryDefinition(
                CategoryDefinition.ID_OTHER,
                "lang:apothic_attributes_categories.category.other",
                "minecraft:compass",
                "",
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    /**
     * Order matters here: "all" comes first and "other" last, and the keyword pass tries combat,
     * defense, survival, mobility and magic in that order. Magic has no exact ids and matches only
     * by namespace or keyword.
     */
    private static List<CategoryDefinition> createDefaultCategories() {
        List<CategoryDefinition> defaults = new ArrayList<>();
        defaults.add(defaultAllCategory());
        defaults.add(new CategoryDefinition(
                "combat",
                "lang:apothic_attributes_categories.category.combat",
                "minecraft:diamond_sword",
                "",
                List.of(
                        "minecraft:attack_damage",
                        "minecraft:attack_speed",
                        "minecraft:attack_knockback",
                        "minecraft:sweeping_damage_ratio",
                        "apothic_attributes:armor_pierce",
                        "apothic_attributes:armor_shred",
                        "apothic_attributes:prot_pierce",
                        "apothic_attributes:prot_shred",
                        "apothic_attributes:crit_chance",
                        "apothic_attributes:crit_damage",
                        "apothic_attributes:arrow_damage",
                        "apothic_attributes:arrow_velocity",
                        "apothic_attributes:draw_speed",
                        "apothic_attributes:cold_damage",
                        "apothic_attributes:fire_damage",
                        "apothic_attributes:current_hp_damage",
                        "apothic_attributes:life_steal",
                        "apothic_attributes:overheal",
                        "apothic_attributes:projectile_damage"
                ),
                Collections.emptyList(),
                List.of("attack", "damage", "crit", "arrow", "draw_speed", "pierce", "shred", "sweep",
                        "life_steal", "overheal", "projectile", "ranged", "melee")
        ));
        defaults.add(new CategoryDefinition(
                "defense",
                "lang:apothic_attributes_categories.category.defense",
                "minecraft:shield",
                "",
                List.of(
                        "minecraft:armor",
                        "minecraft:armor_toughness",
                        "minecraft:knockback_resistance",
                        "minecraft:explosion_knockback_resistance",
                        "minecraft:burning_time",
                        "apothic_attributes:dodge_chance",
                        "apothic_attributes:ghost_health"
                ),
                Collections.emptyList(),
                List.of("armor", "toughness", "dodge", "resistance", "burn", "shield", "parry", "block_chance", "thorns", "mitigation", "ward", "defen")
        ));
        defaults.add(new CategoryDefinition(
                "survival",
                "lang:apothic_attributes_categories.category.survival",
                "minecraft:golden_apple",
                "",
                List.of(
                        "minecraft:max_health",
                        "minecraft:max_absorption",
                        "minecraft:oxygen_bonus",
                        "minecraft:luck",
                        "minecraft:fall_damage_multiplier",
                        "minecraft:safe_fall_distance",
                        "apothic_attributes:healing_received",
                        "apothic_attributes:experience_gained"
                ),
                Collections.emptyList(),
                List.of("health", "absorption", "heal", "regen", "oxygen", "breath", "luck", "experience",
                        "fall", "hunger", "saturation", "stamina")
        ));
        defaults.add(new CategoryDefinition(
                "mobility",
                "lang:apothic_attributes_categories.category.mobility",
                "minecraft:iron_pickaxe",
                "",
                List.of(
                        "minecraft:movement_speed",
                        "minecraft:flying_speed",
                        "minecraft:jump_strength",
                        "minecraft:gravity",
                        "minecraft:step_height",
                        "minecraft:movement_efficiency",
                        "minecraft:water_movement_efficiency",
                        "minecraft:scale",
                        "minecraft:sneaking_speed",
                        "minecraft:block_break_speed",
                        "minecraft:mining_efficiency",
                        "minecraft:submerged_mining_speed",
                        "minecraft:block_interaction_range",
                        "minecraft:entity_interaction_range",
                        "neoforge:swim_speed",
                        "neoforge:creative_flight",
                        "apothic_attributes:elytra_flight",
                        "apothic_attributes:mining_speed"
                ),
                Collections.emptyList(),
                List.of("speed", "movement", "jump", "gravity", "step", "swim", "flight", "fly", "mining",
                        "break_speed", "interaction_range", "reach", "scale", "climb")
        ));
        defaults.add(new CategoryDefinition(
                "magic",
                "lang:apothic_attributes_categories.category.magic",
                "minecraft:amethyst_shard",
                "",
                Collections.emptyList(),
                List.of("irons_spellbooks", "ars_nouveau", "botania", "bloodmagic",
                        "mahoutsukai", "malum", "traveloptics", "iss_magicfromtheeast"),
                List.of("spell", "mana", "magic", "cast", "cooldown", "arcane", "eldritch", "evocation",
                        "holy", "lightning", "summon", "elemental", "soul")
        ));
        defaults.add(defaultOtherCategory());
        return Collections.unmodifiableList(defaults);
    }

    /** JSON 文件结构：{@code _readme} 说明 + {@code categories} 列表 */
    private static final class ConfigFileData {
        /**
         * Gson fills this on read, but loadFromDisk ignores it. It exists for the written file.
         */
        List<String> _readme;
        List<CategoryEntry> categories;
    }

    /** 单个分类条目 */
    private static final class CategoryEntry {
        /**
         * Gson fills these fields by name, and any field the JSON omits stays null. sanitize turns
         * those nulls into "" or empty lists.
         */
        String id;
        String name;
        String icon;
        String iconTexture;
        List<String> attributes;
        List<String> namespaces;
        List<String> keywords;
    }
}
