/*
 * Shows the first screen of a staff ban flow: a 27-slot chest listing five cheat categories and a
 * custom-reason option, with a header showing the target name and duration from the staff member's
 * PendingFlow. open and onClick both look up that flow by the staff UUID in PunishmentManager and
 * stop with an expiry message if it is absent, so the flow must exist before open is called.
 * Clicks are recognised by the coloured title, cancelled, and routed by raw slot. Slots 11–15 open
 * CheatSelectGUI for the matching category, and slot 22 switches the flow to a typed reason
 * instead.
 */
package com.pelberia.gui;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;
import com.pelberia.managers.PunishmentManager;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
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
 * Step 1 of the ban flow: choose the cheat CATEGORY.
 */
public class CategorySelectGUI implements Listener {

    /**
     * The title doubles as this screen's identity: onClick accepts a click only if the view title
     * equals this text in colour 0x9B59FF, so the text and the colour must stay in step with both
     * places that build it. CheatSelectGUI also skips this exact string, since it shares the
     * "PelbeRia — " prefix.
     */
    public static final String TITLE = "PelbeRia — Select Category";
    private final PelbeRia plugin;

    public CategorySelectGUI(PelbeRia plugin) { this.plugin = plugin; }

    /**
     * Builds a fresh inventory on every call, so the header always reflects the flow's current
     * target and duration.
     */
    public void open(Player staff) {
        PunishmentManager pm = plugin.getPunishmentManager();
        PunishmentManager.PendingFlow flow = pm.getFlow(staff.getUniqueId());
        if (flow == null) {
            staff.sendMessage(Component.text("Ban flow expired — start again.", NamedTextColor.RED));
            return;
        }

        Inventory inv = Bukkit.createInventory(null, 27,
            Component.text(TITLE).color(TextColor.color(0x9B59FF)));

        // The five category slots, 11 to 15, must match the cases in onClick's switch; moving a
        // button without changing its case would open the wrong category.
        inv.setItem(11, make(FlagManager.Category.MOVEMENT.icon,  FlagManager.Category.MOVEMENT.display,  FlagManager.Category.MOVEMENT.color,  "Fly, Speed, Spider, Jesus, Glide, Phase, Timer, etc."));
        inv.setItem(12, make(FlagManager.Category.COMBAT.icon,    FlagManager.Category.COMBAT.display,    FlagManager.Category.COMBAT.color,    "KillAura, Reach, Criticals, AutoClicker, BowAimbot, etc."));
        inv.setItem(13, make(FlagManager.Category.WORLD.icon,     FlagManager.Category.WORLD.display,     FlagManager.Category.WORLD.color,     "Scaffold, FastPlace, FastBreak, Nuker, AutoMine, GhostHand"));
        inv.setItem(14, make(FlagManager.Category.INVENTORY.icon, FlagManager.Category.INVENTORY.display, FlagManager.Category.INVENTORY.color, "ChestStealer, AutoArmor, AutoTotem, Refill, FastDrop, FastUse"));
        inv.setItem(15, make(FlagManager.Category.MISC.icon,      FlagManager.Category.MISC.display,      FlagManager.Category.MISC.color,      "FastEat, FastBow, IllegalPitch/Yaw, VehicleFly, etc."));

        // Custom reason option
        inv.setItem(22, make(Material.PAPER, "Custom", NamedTextColor.AQUA,
            "Type a custom reason in chat"));

        // Header
        inv.setItem(4, make(Material.BOOK, "Target: " + flow.targetName, NamedTextColor.WHITE,
            "Duration: " + flow.durationLabel));

        staff.openInventory(inv);
    }

    /**
     * Every button gets a bold coloured name, a single gray lore line, and hidden attribute and
     * enchant tooltips.
     */
    private ItemStack make(Material mat, String name, NamedTextColor color, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        m.displayName(Component.text(name).color(color).decorate(TextDecoration.BOLD));
        m.lore(List.of(Component.text(lore, NamedTextColor.GRAY)));
        m.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(m);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Component equality compares style as well as text, so an inventory with the same words
        // in another colour is not treated as this screen.
        if (!e.getView().title().equals(Component.text(TITLE).color(TextColor.color(0x9B59FF)))) return;
        // The event is cancelled before any other check, so no item can be taken or moved while
        // this view is open, whichever slot is clicked.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        ItemStack clicked = e.getCurrentItem();
        // Clicks on empty slots end here, leaving the flow untouched.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        PunishmentManager pm = plugin.getPunishmentManager();
        // The flow is fetched again because it may have disappeared between opening the screen and
        // clicking; without it the inventory is closed rather than left open.
        PunishmentManager.PendingFlow flow = pm.getFlow(staff.getUniqueId());
        if (flow == null) {
            staff.sendMessage(Component.text("Ban flow expired — start again.", NamedTextColor.RED));
            staff.closeInventory();
            return;
        }

        // In a 27-slot top inventory, raw slots 0–26 belong to the chest. Clicks in the player's
        // own inventory give 27 or more and fall through to default.
        int slot = e.getRawSlot();
        switch (slot) {
            case 11 -> plugin.getCheatSelectGUI().open(staff, FlagManager.Category.MOVEMENT);
            case 12 -> plugin.getCheatSelectGUI().open(staff, FlagManager.Category.COMBAT);
            case 13 -> plugin.getCheatSelectGUI().open(staff, FlagManager.Category.WORLD);
            case 14 -> plugin.getCheatSelectGUI().open(staff, FlagManager.Category.INVENTORY);
            case 15 -> plugin.getCheatSelectGUI().open(staff, FlagManager.Category.MISC);
            case 22 -> {
                // Custom reason via chat
                flow.awaitingCustomReason = true;
                staff.closeInventory();
                staff.sendMessage(Component.empty()
                    .append(Component.text("[PelbeRia] ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
                    .append(Component.text("Type the ban reason in chat ").color(NamedTextColor.AQUA))
                    .append(Component.text(" — or type 'cancel'.", NamedTextColor.DARK_GRAY)));
            }
            // The header at slot 4 and any unused slot end up here with no effect.
            default -> { /* ignore */ }
        }
    }
}
