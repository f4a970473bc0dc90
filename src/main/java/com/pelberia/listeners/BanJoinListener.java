package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.profile.PlayerProfile;

/**
 * Refuses the login of a player with a live PelbeRia ban, showing the same ban screen as the kick.
 */
public class BanJoinListener implements Listener {

    private final PelbeRia plugin;

    public BanJoinListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        PlayerProfile profile = e.getPlayer().getPlayerProfile();
        BanList<PlayerProfile> bl = Bukkit.getBanList(BanList.Type.PROFILE);
        // There is no entry for an expired ban; bans by other sources are left to the server.
        BanEntry<PlayerProfile> entry = bl.getBanEntry(profile);
        if (entry == null || !"PelbeRia".equalsIgnoreCase(entry.getSource())) return;
        e.disallow(PlayerLoginEvent.Result.KICK_BANNED, plugin.getPunishmentManager().banScreen(entry.getReason()));
    }
}
