package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Hands moves and fall damage to the movement, teleport and misc checks.
 */
public class MovementListener implements Listener {

    private final PelbeRia plugin;

    public MovementListener(PelbeRia plugin) { this.plugin = plugin; }

    /** Runs after FreezeListener and skips cancelled moves, so a frozen player is never checked. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        plugin.getMovementChecks().onMove(e);
        plugin.getTeleportCheck().onMove(p, e.getFrom(), e.getTo());
        plugin.getMiscChecks().onMove(p, e.getFrom(), e.getTo());
        if (p.isInsideVehicle()) plugin.getMiscChecks().onEntityMove(p, e.getFrom(), e.getTo());
    }

    /**
     * MONITOR sees the final state, and cancelled events are not skipped: fall damage that a
     * client or another plugin cancelled is what NoFall looks for.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onFallDamage(EntityDamageEvent e) {
        if (e.getCause() != EntityDamageEvent.DamageCause.FALL || !(e.getEntity() instanceof Player p)) return;
        if (e.isCancelled()) plugin.getMovementChecks().onFallDamageCancelled(p, e.getDamage());
        else plugin.getMovementChecks().onFallDamage(p, e.getDamage());
    }
}
