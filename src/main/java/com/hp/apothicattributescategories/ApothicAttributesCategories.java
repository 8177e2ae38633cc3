/*
 * Client-only mod entry point: when the mod loader constructs it with its container, it registers
 * CategoryClientConfig's spec as the CLIENT config, and it does nothing else.
 */
package com.hp.apothicattributescategories;

import com.hp.apothicattributescategories.config.CategoryClientConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * 作用：模组入口（仅客户端），注册客户端配置。分类标签本身由 AttributesGuiMixin 注入属性界面。
 */
@Mod(value = ApothicAttributesCategories.MOD_ID, dist = Dist.CLIENT)
public final class ApothicAttributesCategories {
    public static final String MOD_ID = "apothic_attributes_categories";

    public ApothicAttributesCategories(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, CategoryClientConfig.SPEC);
    }
}
