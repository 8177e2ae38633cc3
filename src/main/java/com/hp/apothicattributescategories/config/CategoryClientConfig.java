/*
 * Defines four client-side boolean switches on one shared builder, each defaulting to true, and
 * builds them into the spec that the mod entry point registers. Static fields initialise in source
 * order, so every define runs before build.
 */
package com.hp.apothicattributescategories.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 作用：客户端配置（开关项），分类内容本身在 JSON 文件中配置。
 */
public final class CategoryClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Show the category tabs beside the attributes screen.")
            .define("enabled", true);
    public static final ModConfigSpec.BooleanValue REMEMBER_SELECTED_CATEGORY = BUILDER
            .comment("Reopen the attributes screen on the last selected category.")
            .define("rememberSelectedCategory", true);
    public static final ModConfigSpec.BooleanValue HIDE_EMPTY_CATEGORIES = BUILDER
            .comment("Hide categories that have no attributes.")
            .define("hideEmptyCategories", true);
    public static final ModConfigSpec.BooleanValue SHOW_COUNT_IN_TOOLTIP = BUILDER
            .comment("Show the attribute count in a tab's tooltip.")
            .define("showCountInTooltip", true);

    /**
     * Must stay last, because a value defined after build() would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private CategoryClientConfig() {
    }
}
