// Stand-in for the Paper server: a player's inventory: slots 0-35 (0-8 the hotbar), 36 feet, 37 legs, 38 chest,
// 39 head, 40 off hand, and the held hotbar slot. An empty hand reads as AIR.
package org.bukkit.inventory;

import java.util.Arrays;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private volatile int held;

    public PlayerInventory() { super(InventoryType.PLAYER, 41, Component.text("Inventory")); }

    /**
     * Only the 36 storage slots here; Bukkit's getContents also returns armor and the off hand.
     */
    public ItemStack[] getContents() { return Arrays.copyOf(items, 36); }
    /**
     * Slots past 35 are left alone; Bukkit also fills armor and off hand from longer arrays.
     */
    public void setContents(ItemStack[] c) { for (int i = 0; i < 36; i++) setItem(i, i < c.length ? c[i] : null); }
    @Override public int firstEmpty() { for (int i = 0; i < 36; i++) if (items[i] == null) return i; return -1; }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
    public void setArmorContents(ItemStack[] a) { for (int i = 0; i < 4; i++) setItem(36 + i, i < a.length ? a[i] : null); }
    public ItemStack getBoots() { return items[36]; }
    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot must be 0-8: " + slot);
        held = slot;
    }

    public ItemStack getItemInMainHand() { return orAir(items[held]); }
    public void setItemInMainHand(ItemStack i) { setItem(held, i); }
    public ItemStack getItemInOffHand() { return orAir(items[40]); }
    public void setItemInOffHand(ItemStack i) { setItem(40, i); }

    private static ItemStack orAir(ItemStack i) { return i == null ? new ItemStack(Material.AIR) : i; }
}
