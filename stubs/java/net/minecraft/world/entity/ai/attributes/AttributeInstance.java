/*
 * Holds a fixed value; no modifiers are applied.
 */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** Stand-in for a player's value of one attribute. */
public final class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final double value;

    public AttributeInstance(Holder<Attribute> attribute, double value) {
        this.attribute = attribute;
        this.value = value;
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getValue() {
        return value;
    }
}
