// Stand-in for the Paper server: an attribute's value (no modifiers, so the value is the base value).
package org.bukkit.attribute;

public class AttributeInstance {
    private volatile double base;

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }
    public void setBaseValue(double v) { base = v; }
    public double getValue() { return base; }
}
