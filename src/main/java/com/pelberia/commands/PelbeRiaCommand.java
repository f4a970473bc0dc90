/*
 * Handles the /pelberia command for staff players. The first argument picks one of two actions:
 * flipping the sender's notification setting through the notification manager, or opening the
 * unban menu. Any other argument, or none, gets a usage line. Only a player with pelberia.staff
 * gets past the first check.
 */
package com.pelberia.commands;

import com.pelberia.PelbeRia;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /pelberia notify — toggles the sender's notifications.
 * /pelberia unban  — opens the unban menu.
 */
public class PelbeRiaCommand implements CommandExecutor {

    private final PelbeRia plugin;

    public PelbeRiaCommand(PelbeRia plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Both subcommands act on the sender as a player, so the console is refused too.
        if (!(sender instanceof Player p) || !p.hasPermission("pelberia.staff")) {
            sender.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                .append(Component.text("Only staff players can use this command.", NamedTextColor.RED)));
            return true;
        }
        // Matching ignores case, and with no argument sub is empty, which falls through to the
        // usage message.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "notify" -> {
                // toggle returns the new state, true meaning notifications are now on, and that
                // one value picks both the text and its colour.
                boolean on = plugin.getNotificationManager().toggle(p.getUniqueId());
                p.sendMessage(Component.empty()
                    .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                    .append(Component.text(on ? "Notifications enabled." : "Notifications disabled.",
                        on ? NamedTextColor.GREEN : NamedTextColor.RED)));
            }
            case "unban" -> plugin.getUnbanGUI().open(p);
            default -> p.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                .append(Component.text("Usage: /pelberia <notify|unban>", NamedTextColor.RED)));
        }
        // Every path returns true, including usage and refusal, so Bukkit never prints the
        // command's own usage text.
        return true;
    }
}
