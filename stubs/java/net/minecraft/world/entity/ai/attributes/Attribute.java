package net.minecraft.world.entity.ai.attributes;

/** Stand-in for an attribute type; its id is its key in BuiltInRegistries.ATTRIBUTE. */
public class Attribute {
}
