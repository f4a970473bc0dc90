package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds frozen players in place and releases them when the staff member who froze them leaves.
 */
public class FreezeListener implements Listener {

    private final PelbeRia plugin;

    public FreezeListener(PelbeRia plugin) { this.plugin = plugin; }

    /** Only a change of x, y or z is stopped, so a frozen player can still look around. */
    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (!plugin.getFreezeManager().isFrozen(e.getPlayer().getUniqueId())) return;
        Location from = e.getFrom();
        Location to = e.getTo();
        if (to != null && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.getFreezeManager().unfreezeAllBy(e.getPlayer().getUniqueId());
    }
}
