package com.pelberia.commands;

import com.pelberia.PelbeRia;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /staffmode — toggles staff mode for a player with pelberia.staff.
 */
public class StaffModeCommand implements CommandExecutor {

    private final PelbeRia plugin;

    public StaffModeCommand(PelbeRia plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Staff mode swaps the sender's own inventory, so the console is refused like a player
        // without the permission.
        if (!(sender instanceof Player p) || !p.hasPermission("pelberia.staff")) {
            sender.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                .append(Component.text("Only staff players can use staff mode.", NamedTextColor.RED)));
            return true;
        }
        plugin.getStaffManager().toggle(p);
        return true;
    }
}
