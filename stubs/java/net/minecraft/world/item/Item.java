package net.minecraft.world.item;

/** Stand-in for an item type; its id is its key in BuiltInRegistries.ITEM. */
public class Item {
}
