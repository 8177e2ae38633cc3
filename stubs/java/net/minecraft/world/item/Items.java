package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for the game's items: those that the mod's default categories show, registered under their ids. */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item BOOK = register("book");
    public static final Item COMPASS = register("compass");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item SHIELD = register("shield");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item IRON_PICKAXE = register("iron_pickaxe");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");

    private Items() {
    }

    /** Loading this class registers its items; the registry calls it so that they are there before any look-up. */
    public static void bootstrap() {
    }

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", path), new Item());
    }
}
