/*
 * Forwards every entity-on-entity damage event to the combat checks, and each damage event whose
 * victim is a player to the inventory checks; no state is kept here.
 */
package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Hands attacks to the combat checks and damage taken to the inventory checks.
 */
public class CombatListener implements Listener {

    private final PelbeRia plugin;

    public CombatListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onAttack(EntityDamageByEntityEvent e) {
        plugin.getCombatChecks().onAttack(e);
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        // Damage to anything but a player is dropped here, so the inventory checks only ever see
        // players.
        if (e.getEntity() instanceof Player p) plugin.getInventoryChecks().onDamage(p);
    }
}
