// Stand-in for the Paper server: kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, PLAYER, CRAFTING }
