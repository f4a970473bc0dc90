package com.pelberia.listeners;

import com.pelberia.PelbeRia;
import com.pelberia.managers.StaffManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * The freeze tool on a player toggles their freeze; the teleport tool sends its holder to a
 * random other online player. Both only work in staff mode.
 */
public class StaffToolListener implements Listener {

    private final PelbeRia plugin;

    public StaffToolListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onUseOnPlayer(PlayerInteractEntityEvent e) {
        Player staff = e.getPlayer();
        StaffManager sm = plugin.getStaffManager();
        // The event fires once per hand; only the main-hand one holds the tool.
        if (e.getHand() != EquipmentSlot.HAND || !(e.getRightClicked() instanceof Player target)) return;
        if (!sm.isInStaffMode(staff.getUniqueId()) || !sm.isStaffFreezeTool(staff.getInventory().getItemInMainHand())) return;
        e.setCancelled(true);
        plugin.getFreezeManager().toggle(target, staff);
    }

    /** A tool's right-click is always cancelled, so the ice or the head is never placed. */
    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Player staff = e.getPlayer();
        StaffManager sm = plugin.getStaffManager();
        if (!e.getAction().isRightClick() || !sm.isInStaffMode(staff.getUniqueId())) return;
        if (sm.isStaffFreezeTool(e.getItem())) e.setCancelled(true);
        if (!sm.isStaffTpTool(e.getItem())) return;
        e.setCancelled(true);

        List<Player> others = new ArrayList<>(Bukkit.getOnlinePlayers());
        others.removeIf(o -> o.getUniqueId().equals(staff.getUniqueId()));
        if (others.isEmpty()) {
            staff.sendMessage(Component.text("No other players online to teleport to.", NamedTextColor.YELLOW));
            return;
        }
        Player target = others.get(ThreadLocalRandom.current().nextInt(others.size()));
        staff.teleport(target.getLocation());
        staff.sendMessage(Component.text("Teleported to " + target.getName(), NamedTextColor.AQUA));
    }
}
