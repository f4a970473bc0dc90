// Stand-in for the Paper server: what a player has open: a top inventory over their own.
// Raw slots: the top's slots, then storage 9-35, then the hotbar 0-8. With no inventory open the top is the
// player's crafting grid: 0-4 crafting, 5-8 head, chest, legs, feet, 9-35 storage, 36-44 hotbar, 45 off hand.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) { this.player = player; this.top = top; }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return player.getInventory(); }
    public Component title() { return top.title(); }
    private boolean own() { return top.getType() == InventoryType.CRAFTING; }
    public int countSlots() { return own() ? 46 : top.getSize() + 36; }

    /** The inventory a raw slot belongs to, or null outside the view. */
    public Inventory getInventory(int raw) {
        if (raw < 0 || raw >= countSlots()) return null;
        return raw < top.getSize() ? top : getBottomInventory();
    }

    /** A raw slot's index inside its own inventory. */
    public int convertSlot(int raw) {
        if (own()) {
            if (raw < 5) return raw;
            if (raw <= 8) return 44 - raw;
            if (raw == 45) return 40;
            return raw < 36 ? raw : raw - 36;
        }
        int n = top.getSize();
        if (raw < n) return raw;
        return raw - n < 27 ? raw - n + 9 : raw - n - 27;
    }

    public ItemStack getItem(int raw) {
        Inventory inv = getInventory(raw);
        return inv == null ? null : inv.getItem(convertSlot(raw));
    }

    public void setItem(int raw, ItemStack item) {
        Inventory inv = getInventory(raw);
        if (inv != null) inv.setItem(convertSlot(raw), item);
    }
}
