/*
 * Relays player teleports, with origin, destination and cause, and every projectile launch to the
 * teleport check, which decides itself which of them matter.
 */
package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Hands teleports and ender pearl throws to the teleport check.
 */
public class TeleportListener implements Listener {

    private final PelbeRia plugin;

    public TeleportListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        plugin.getTeleportCheck().onTeleport(e.getPlayer(), e.getFrom(), e.getTo(), e.getCause());
    }

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent e) {
        // ProjectileLaunchEvent covers every projectile from any shooter, and it is passed on
        // whole, unfiltered.
        plugin.getTeleportCheck().onProjectileLaunch(e);
    }
}
