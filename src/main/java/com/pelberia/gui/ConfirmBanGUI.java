/*
 * Shows the last ban-flow screen: a 27-slot summary of the target, duration and reason held in the
 * staff member's PendingFlow, with a green confirm button and a red cancel button. open builds the
 * screen only when the flow exists with both a duration and a reason, so an earlier step has to
 * fill the reason first. onClick recognises the screen by its dark-purple title and cancels every
 * click in it. It then either hands the ban to PunishmentManager.executeBan or discards the flow
 * through cancelFlow.
 */
package com.pelberia.gui;

import com.pelberia.PelbeRia;
import com.pelberia.managers.PunishmentManager;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Final step: confirm the ban with a summary.
 */
public class ConfirmBanGUI implements Listener {

    public static final String TITLE = "PelbeRia — Confirm Ban";
    private final PelbeRia plugin;

    public ConfirmBanGUI(PelbeRia plugin) { this.plugin = plugin; }

    public void open(Player staff) {
        PunishmentManager pm = plugin.getPunishmentManager();
        PunishmentManager.PendingFlow flow = pm.getFlow(staff.getUniqueId());
        // Returning here opens nothing, so whichever screen the staff member came from stays on
        // view alongside the red message.
        if (flow == null || flow.durationMillis == null || flow.reason == null) {
            staff.sendMessage(Component.text("Ban flow incomplete — restart.", NamedTextColor.RED));
            return;
        }
        Inventory inv = Bukkit.createInventory(null, 27,
            Component.text(TITLE).color(NamedTextColor.DARK_PURPLE));

        // Header info
        ItemStack info = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta im = info.getItemMeta();
        im.displayName(Component.text("Review Ban", NamedTextColor.AQUA)
            .decorate(TextDecoration.BOLD));
        im.lore(List.of(
            Component.text("Target: ",  NamedTextColor.GRAY).append(Component.text(flow.targetName, NamedTextColor.WHITE)),
            Component.text("Duration: ", NamedTextColor.GRAY).append(Component.text(flow.durationLabel, NamedTextColor.AQUA)),
            Component.text("Reason: ",  NamedTextColor.GRAY).append(Component.text(flow.reason, NamedTextColor.YELLOW)),
            Component.empty(),
            Component.text("Click GREEN to confirm.", NamedTextColor.GREEN),
            Component.text("Click RED to cancel.", NamedTextColor.RED)
        ));
        im.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        info.setItemMeta(im);
        // The summary book at slot 4 is display only; onClick acts on slots 11 and 15 alone.
        inv.setItem(4, info);

        // Confirm
        ItemStack confirm = new ItemStack(Material.GREEN_CONCRETE);
        ItemMeta cm = confirm.getItemMeta();
        cm.displayName(Component.text("CONFIRM BAN", NamedTextColor.GREEN)
            .decorate(TextDecoration.BOLD));
        cm.lore(List.of(
            Component.text("Click to execute the ban.", NamedTextColor.DARK_GREEN),
            Component.text("This action is logged as 'PelbeRia'.", NamedTextColor.DARK_GRAY)
        ));
        confirm.setItemMeta(cm);
        inv.setItem(11, confirm);

        // Cancel
        ItemStack cancel = new ItemStack(Material.RED_CONCRETE);
        ItemMeta rm = cancel.getItemMeta();
        rm.displayName(Component.text("CANCEL", NamedTextColor.RED)
            .decorate(TextDecoration.BOLD));
        rm.lore(List.of(
            Component.text("Click to abort the ban flow.", NamedTextColor.DARK_RED)
        ));
        cancel.setItemMeta(rm);
        inv.setItem(15, cancel);

        staff.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Matching needs both the text and DARK_PURPLE, the same title component open builds.
        if (!e.getView().title().equals(Component.text(TITLE).color(NamedTextColor.DARK_PURPLE))) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        int slot = e.getRawSlot();
        // Slots 11 and 15 must match where open places the confirm and cancel buttons; any other
        // slot, including the summary, is ignored after the click is cancelled.
        if (slot == 11) {
            staff.closeInventory();
            // executeBan takes the staff player rather than the ban details, so it works from the
            // flow stored under that player.
            plugin.getPunishmentManager().executeBan(staff);
        } else if (slot == 15) {
            staff.closeInventory();
            // Cancelling removes the flow by UUID, so any later screen of this flow reports it as
            // expired or incomplete.
            plugin.getPunishmentManager().cancelFlow(staff.getUniqueId());
            staff.sendMessage(Component.text("Ban flow cancelled.", NamedTextColor.YELLOW));
        }
    }
}
