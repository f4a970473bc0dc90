/*
 * Presents a 27-slot chest of ban-duration choices for one target, which the compass GUI opens on
 * a right-click. open reseeds the staff member's pending flow in PunishmentManager before drawing
 * the inventory. onClick later looks that flow up by the staff member's UUID, and if no flow is
 * found it closes the inventory with an expiry message. The five preset slots write the preset's
 * millis and display label into the flow and hand over to the category GUI. Slot 22 only marks the
 * flow as awaiting a custom duration from chat and closes the inventory.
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
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Duration selection for a ban, opened after the target is picked in
 * {@link FlagCompassGUI}.
 *
 * Presets are one-click; the "Custom" slot sets a flag and the next
 * chat message decides the duration. Presets advance to the category
 * selection GUI.
 */
public class DurationSelectGUI implements Listener {

    /**
     * The listener recognises its own inventory by comparing the view title to this text coloured
     * dark purple, so the text and colour used in open and in onClick must stay identical.
     */
    public static final String TITLE = "PelbeRia — Select Duration";

    private final PelbeRia plugin;

    public DurationSelectGUI(PelbeRia plugin) {
        this.plugin = plugin;
    }

    /**
     * startFlow runs before the inventory is built, so any click in this inventory can find a
     * PendingFlow keyed by this staff member.
     */
    public void open(Player staff, OfflinePlayer target) {
        // (Re)seed the flow for this staff member and target.
        plugin.getPunishmentManager().startFlow(staff, target);

        Inventory inv = Bukkit.createInventory(null, 27,
                Component.text(TITLE).color(NamedTextColor.DARK_PURPLE));

        // Preset slots 11 to 15 form the middle row and must match the case labels in onClick;
        // moving an item here without changing the switch sends its clicks to a different preset
        // or to none.
        inv.setItem(11, make(Material.CLOCK,       "1 Hour",    NamedTextColor.YELLOW, "60 minutes"));
        inv.setItem(12, make(Material.SUNFLOWER,   "1 Day",     NamedTextColor.GOLD,   "24 hours"));
        inv.setItem(13, make(Material.WHEAT,       "7 Days",    NamedTextColor.GOLD,   "1 week"));
        inv.setItem(14, make(Material.CAKE,        "30 Days",   NamedTextColor.LIGHT_PURPLE, "1 month"));
        inv.setItem(15, make(Material.BEDROCK,     "Permanent", NamedTextColor.DARK_RED, "Never expires"));

        // Custom — sets flag, next chat message resolves it.
        inv.setItem(22, make(Material.PAPER, "Custom", NamedTextColor.AQUA,
                "Type a duration in chat (e.g. 5h, 2d, 30m)"));

        // Top centre: target info (non-clickable).
        ItemStack header = make(Material.PLAYER_HEAD, "Banning: " + target.getName(),
                NamedTextColor.WHITE, "Selected from PelbeRia flag list");
        // Slot 4 has no case in onClick, so a click on the header is cancelled and does nothing.
        inv.setItem(4, header);

        staff.openInventory(inv);
    }

    /**
     * Builds a bold, coloured display item with one gray lore line and with attribute and enchant
     * tooltips hidden.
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
        // The title check is on the whole view, so clicks in the staff member's own inventory
        // below are cancelled too while this chest is open.
        if (!e.getView().title().equals(Component.text(TITLE).color(NamedTextColor.DARK_PURPLE))) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        ItemStack clicked = e.getCurrentItem();
        // Empty slots return here before the flow lookup, so clicking blank space never shows the
        // expired message.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        PunishmentManager pm = plugin.getPunishmentManager();
        PunishmentManager.PendingFlow flow = pm.getFlow(staff.getUniqueId());
        if (flow == null) {
            staff.sendMessage(Component.text("Ban flow expired — start again.", NamedTextColor.RED));
            staff.closeInventory();
            return;
        }

        // Raw slots 0 to 26 address the top chest, so clicks in the player inventory below have
        // raw slots of 27 or more and match no case.
        int slot = e.getRawSlot();
        switch (slot) {
            case 11 -> setDuration(staff, flow, PunishmentManager.DurationPreset.ONE_HOUR);
            case 12 -> setDuration(staff, flow, PunishmentManager.DurationPreset.ONE_DAY);
            case 13 -> setDuration(staff, flow, PunishmentManager.DurationPreset.SEVEN_DAYS);
            case 14 -> setDuration(staff, flow, PunishmentManager.DurationPreset.THIRTY_DAYS);
            case 15 -> setDuration(staff, flow, PunishmentManager.DurationPreset.PERMANENT);
            case 22 -> {
                // Only the flag changes here; durationMillis and durationLabel keep whatever they
                // already held, and the inventory closes so the staff member can type.
                flow.awaitingCustomDuration = true;
                staff.closeInventory();
                staff.sendMessage(Component.empty()
                        .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                        .append(Component.text("Type the ban duration in chat ").color(NamedTextColor.AQUA))
                        .append(Component.text("(e.g. 30m, 5h, 2d, 1w)").color(NamedTextColor.GRAY))
                        .append(Component.text(" — or type 'cancel'.", NamedTextColor.DARK_GRAY)));
            }
        }
    }

    /**
     * Copies the preset's millis and display into the shared flow object before opening the
     * category GUI, which receives only the staff member, so the chosen duration travels through
     * this flow.
     */
    private void setDuration(Player staff, PunishmentManager.PendingFlow flow,
                              PunishmentManager.DurationPreset preset) {
        flow.durationMillis = preset.millis;
        flow.durationLabel = preset.display;
        plugin.getCategorySelectGUI().open(staff);
    }

}
