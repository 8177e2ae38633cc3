/*
 * Holds one category as read from the JSON config and turns its raw strings into what the screen
 * draws: a display name, a texture spec or an item-stack icon. The icon string is read one of two
 * ways, as a texture path or as an item id, and the tests that pick between them are the same
 * three in both methods. The ids "all" and "other" are marked special, and the registry skips them
 * when matching.
 */
package com.hp.apothicattributescategories.client;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 作用：单个属性分类的数据定义（由 JSON 配置文件解析而来）。
 * id : 分类唯一标识（英文小写，如 combat）。
 * name : 显示名称（可写字面量，也可写 lang: 开头的翻译键）。
 * icon : 图标的物品 ID（如 minecraft:diamond_sword）。
 * attributes : 精确匹配的属性列表（最优先）。
 * namespaces : 按命名空间匹配，兼容模组属性的自动分组。
 * keywords : 兜底关键词（模糊匹配，最后尝试）。
 */
public record CategoryDefinition(
        String id,
        String name,
        String icon,
        String iconTexture,
        List<String> attributes,
        List<String> namespaces,
        List<String> keywords
) {
    public static final String ID_ALL = "all";
    public static final String ID_OTHER = "other";

    public Component displayName() {
        // The five-character "lang:" prefix is cut off, so "lang:foo.bar" becomes the translation
        // key "foo.bar".
        if (name != null && name.startsWith("lang:")) {
            return Component.translatable(name.substring(5));
        }
        if (name != null && !name.isBlank()) {
            return Component.literal(name);
        }
        // A null or blank name falls back to a key built from the id. For example, "combat"
        // becomes "apothic_attributes_categories.category.combat".
        return Component.translatable("apothic_attributes_categories.category." + id);
    }

    /** 纹理配置：优先 iconTexture，其次形如文件路径的 icon，否则为空串 */
    public String resolvedTextureSpec() {
        if (iconTexture != null && !iconTexture.isBlank()) {
            return iconTexture.trim();
        }
        if (icon != null) {
            String trimmed = icon.trim();
            // An icon counts as a texture path if it starts with "file:", ends with ".png" or
            // contains "/". For example, "minecraft:diamond_sword" passes none of these tests and
            // yields "".
            if (trimmed.startsWith("file:") || trimmed.endsWith(".png") || trimmed.contains("/")) {
                return trimmed;
            }
        }
        return "";
    }

    /** 按物品 ID 创建图标 ItemStack */
    public ItemStack createIconStack() {
        if (icon != null && !icon.isBlank()) {
            String trimmed = icon.trim();
            // These tests are the exact inverse of resolvedTextureSpec, so an icon that was taken
            // as a texture path is never also looked up as an item.
            if (!trimmed.startsWith("file:") && !trimmed.endsWith(".png") && !trimmed.contains("/")) {
                Identifier loc = Identifier.tryParse(trimmed);
                if (loc != null && BuiltInRegistries.ITEM.containsKey(loc)) {
                    Item item = BuiltInRegistries.ITEM.getValue(loc);
                    // Air counts as no icon, so it falls through to the book.
                    if (item != Items.AIR) {
                        return new ItemStack(item);
                    }
                }
            }
        }
        // A book is the fallback for a blank, path-like, unparsable, unregistered or air icon.
        return new ItemStack(Items.BOOK);
    }

    public boolean isSpecial() {
        return ID_ALL.equals(id) || ID_OTHER.equals(id);
    }
}
