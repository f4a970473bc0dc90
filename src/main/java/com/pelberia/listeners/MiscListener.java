package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;

/**
 * Hands eating and vehicle moves to the misc checks, and drops a player's check state on quit.
 */
public class MiscListener implements Listener {

    private final PelbeRia plugin;

    public MiscListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        plugin.getMiscChecks().onConsume(e);
    }

    /** A right-click with food starts eating, which FastEat measures from. */
    @EventHandler
    public void onEatStart(PlayerInteractEvent e) {
        if (e.getAction().isRightClick() && e.getItem() != null && e.getItem().getType().isEdible()) {
            plugin.getMiscChecks().onEatStart(e.getPlayer());
        }
    }

    @EventHandler
    public void onVehicleMove(VehicleMoveEvent e) {
        plugin.getMiscChecks().onVehicleMove(e);
    }

    /** The checks keep a player's state until reset, so it is dropped when they leave. */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        plugin.getMovementChecks().reset(id);
        plugin.getCombatChecks().reset(id);
        plugin.getTeleportCheck().reset(id);
        plugin.getBlockBreakChecks().reset(id);
        plugin.getInventoryChecks().reset(id);
        plugin.getMiscChecks().reset(id);
        plugin.getXrayChecks().reset(id);
    }
}
