// Stand-in for the Paper server: a player swaps hands; the items are those each hand will hold after.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private final ItemStack main, off;

    public PlayerSwapHandItemsEvent(Player p, ItemStack mainHandItem, ItemStack offHandItem) { super(p); main = mainHandItem; off = offHandItem; }

    public ItemStack getMainHandItem() { return main; }
    public ItemStack getOffHandItem() { return off; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
