// Stand-in for the Paper server: a row of item slots with a type and title; an empty slot holds null.
package org.bukkit.inventory;

import java.util.Arrays;
import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final Component title;
    protected final ItemStack[] items;

    public Inventory(InventoryType type, int size, Component title) { this.type = type; this.items = new ItemStack[size]; this.title = title; }

    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() ? null : item.clone(); }
    public void clear() { Arrays.fill(items, null); }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    // stand-in: the title the view shows
    public Component title() { return title; }
}
