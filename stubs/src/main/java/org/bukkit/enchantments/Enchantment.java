// Stand-in for the Paper server: the enchantments the plugin reads.
package org.bukkit.enchantments;

public enum Enchantment { EFFICIENCY, FROST_WALKER, DEPTH_STRIDER, SOUL_SPEED }
