/*
 * ITEM gives minecraft:air for an unknown id; ATTRIBUTE gives null.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Stand-in for the game's registries that the mod reads. */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.fromNamespaceAndPath("minecraft", "air"));
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(null);

    static {
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
