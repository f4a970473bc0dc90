// Stand-in for the Paper server: the hands.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
