package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;

/**
 * Hands bow shots to FastBow and BowAimbot; an aimbot shot is punished at once.
 */
public class BowListener implements Listener {

    private final PelbeRia plugin;

    public BowListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onShoot(EntityShootBowEvent e) {
        plugin.getMiscChecks().onShootBow(e);
        if (e.getEntity() instanceof Player p && plugin.getCombatChecks().onShoot(p, e.getProjectile())) {
            plugin.getBowAimbotPunisher().punish(p, e.getProjectile());
        }
    }
}
