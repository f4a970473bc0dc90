// Stand-in for the Paper server: entity attributes.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
