// Stand-in for the Paper server: a player clicks a raw slot of the view they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot, hotbarButton;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarButton) {
        this.view = view; this.rawSlot = rawSlot; this.click = click; this.hotbarButton = click == ClickType.NUMBER_KEY ? hotbarButton : -1;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public int getHotbarButton() { return hotbarButton; }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public ItemStack getCursor() { return view.getPlayer().getItemOnCursor(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }

    public InventoryAction getAction() {
        boolean slotEmpty = getCurrentItem() == null, cursorEmpty = getCursor().getType().isAir();
        return switch (click) {
            case NUMBER_KEY, SWAP_OFFHAND -> InventoryAction.HOTBAR_SWAP;
            case SHIFT_LEFT, SHIFT_RIGHT -> slotEmpty ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            // A right click here takes or places the whole stack, and matching stacks swap. The
            // Paper server gives PICKUP_HALF, PLACE_ONE and stacking actions.
            case LEFT, RIGHT -> slotEmpty && cursorEmpty ? InventoryAction.NOTHING : cursorEmpty ? InventoryAction.PICKUP_ALL
                    : slotEmpty ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR;
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            case DROP, CONTROL_DROP -> slotEmpty ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
            default -> InventoryAction.UNKNOWN;
        };
    }
}
