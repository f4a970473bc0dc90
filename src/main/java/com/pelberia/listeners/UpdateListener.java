package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells ops and staff who join that the plugin is out of date.
 */
public class UpdateListener implements Listener {

    private final PelbeRia plugin;

    public UpdateListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.getUpdateCheck().notifyPlayer(e.getPlayer());
    }
}
