/*
 * Relays inventory clicks, totem resurrections and off-hand swaps to the inventory checks
 * unchanged; each handler is a one-line pass-through, so any filtering by player or item happens
 * in the checks.
 */
package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Hands inventory clicks, totem pops and hand swaps to the inventory checks.
 */
public class InventoryListener implements Listener {

    private final PelbeRia plugin;

    public InventoryListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        plugin.getInventoryChecks().onInventoryClick(e);
    }

    @EventHandler
    public void onTotemPop(EntityResurrectEvent e) {
        // EntityResurrectEvent fires for any living entity, not only players, so the checks also
        // receive resurrections of other mobs.
        plugin.getInventoryChecks().onTotemPop(e);
    }

    @EventHandler
    public void onSwapHandItems(PlayerSwapHandItemsEvent e) {
        plugin.getInventoryChecks().onSwapHandItems(e);
    }
}
