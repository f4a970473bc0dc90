/*
 * Toggles vanish through the staff manager when a staff-mode player right-clicks with the staff
 * dye, cancelling the click first so the dye's own use is suppressed.
 */
package com.pelberia.listeners;

import com.pelberia.PelbeRia;
import com.pelberia.managers.StaffManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Right-click with the staff dye toggles vanish.
 */
public class StaffDyeListener implements Listener {

    private final PelbeRia plugin;

    public StaffDyeListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        StaffManager sm = plugin.getStaffManager();
        // Any other action, any other item, or a player outside staff mode returns early and
        // leaves the event as it was.
        if (!e.getAction().isRightClick() || !sm.isInStaffMode(p.getUniqueId()) || !sm.isStaffDye(e.getItem())) return;
        e.setCancelled(true);
        sm.toggleVanishWithDye(p);
    }
}
