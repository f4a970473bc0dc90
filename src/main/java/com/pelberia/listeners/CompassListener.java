/*
 * Opens the compass menu for a staff member in staff mode who right-clicks with the staff compass,
 * and cancels that interaction so the item's normal use does not happen.
 */
package com.pelberia.listeners;

import com.pelberia.PelbeRia;
import com.pelberia.managers.StaffManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Right-click with the staff compass opens the recent-flags menu.
 */
public class CompassListener implements Listener {

    private final PelbeRia plugin;

    public CompassListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        StaffManager sm = plugin.getStaffManager();
        // All three conditions must hold; a left click, a player outside staff mode or any other
        // held item returns early and leaves the event untouched.
        if (!e.getAction().isRightClick() || !sm.isInStaffMode(p.getUniqueId()) || !sm.isStaffCompass(e.getItem())) return;
        e.setCancelled(true);
        plugin.getCompassGUI().open(p);
    }
}
