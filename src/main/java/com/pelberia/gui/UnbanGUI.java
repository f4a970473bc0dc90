/*
 * Lists profile bans whose source is PelbeRia as skulls in the top five rows of a 54-slot chest,
 * and pardons one after a second, confirming inventory. A head click resolves the skull's owner to
 * a PlayerProfile and opens the 27-slot confirmation, storing that profile and a display name
 * under the staff member's UUID in two maps. onConfirmClick consumes those entries: slot 11
 * pardons the stored profile and reports the unban through PunishmentManager, and slot 15 discards
 * them. Both inventories are recognised by exact title text and colour, so open, openConfirm and
 * the two handlers must build identical components.
 */
package com.pelberia.gui;

import com.pelberia.PelbeRia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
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
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * Staff-facing unbanning GUI.
 *
 * Shows the current PelbeRia-sourced ban list as player heads. Clicking a head
 * opens a confirmation inventory; the confirm button pardons the profile on
 * the server's profile ban list.
 */
public class UnbanGUI implements Listener {

    /**
     * The title is matched together with the 0x9B59FF colour in onClick, so changing either the
     * text or the colour on one side alone stops clicks from being handled.
     */
    public static final String TITLE = "PelbeRia — Banned Players";

    private final PelbeRia plugin;
    /** Target of each staff member's last ban-review click, consumed by onConfirmClick. */
    private final ConcurrentHashMap<UUID, PlayerProfile> pendingUnbanTarget = new ConcurrentHashMap<>();
    /**
     * Display name for the same staff member's pending unban, written next to the target in
     * openConfirm and read for the unban notice.
     */
    private final ConcurrentHashMap<UUID, String> pendingUnbanName = new ConcurrentHashMap<>();

    public UnbanGUI(PelbeRia plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff) {
        Inventory inv = Bukkit.createInventory(null, 54,
                Component.text(TITLE).color(TextColor.color(0x9B59FF)));

        // Only the profile ban list is read, so bans held on other ban list types do not appear
        // here.
        BanList<PlayerProfile> bl = Bukkit.getBanList(BanList.Type.PROFILE);
        Set<BanEntry<PlayerProfile>> entries = bl.getEntries();

        int slot = 0;
        int pelbeRiaCount = 0;
        for (BanEntry<PlayerProfile> entry : entries) {
            // Only bans whose source is "PelbeRia", ignoring case, are listed. Entries with a null
            // source are skipped before the comparison.
            if (entry.getSource() == null) continue;
            if (!entry.getSource().equalsIgnoreCase("PelbeRia")) continue;
            // Slots 0 to 44 take heads, and the counter only rises when a head is placed, so the
            // book's total counts only the heads shown.
            if (slot >= 45) break; // reserve bottom row
            inv.setItem(slot++, makeHead(entry));
            pelbeRiaCount++;
        }

        // pelbeRiaCount always equals the number of heads placed, so zero means the grid is empty
        // and slot 22 is free.
        if (pelbeRiaCount == 0) {
            // Display an informational "no bans" item
            ItemStack empty = new ItemStack(Material.BARRIER);
            ItemMeta m = empty.getItemMeta();
            m.displayName(Component.text("No PelbeRia bans", NamedTextColor.GREEN)
                    .decorate(TextDecoration.BOLD));
            m.lore(List.of(Component.text("There are no players currently banned by PelbeRia.",
                    NamedTextColor.GRAY)));
            empty.setItemMeta(m);
            inv.setItem(22, empty);
        }

        // Info button in middle of bottom row
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta im = info.getItemMeta();
        im.displayName(Component.text("PelbeRia Bans", NamedTextColor.AQUA)
                .decorate(TextDecoration.BOLD));
        im.lore(List.of(
                Component.text("Total PelbeRia bans: ", NamedTextColor.GRAY)
                        .append(Component.text(pelbeRiaCount, NamedTextColor.WHITE)),
                Component.text("Click a head to open the unban confirmation.",
                        NamedTextColor.DARK_GRAY)
        ));
        info.setItemMeta(im);
        // Slot 49 is the middle of the bottom row; onClick ignores a click there because a book is
        // not a player head.
        inv.setItem(49, info);

        staff.openInventory(inv);
    }

    /**
     * The owner is set only when the entry has a profile, and onClick finds its target through
     * that owner, so a head without an owner does nothing when clicked.
     */
    private ItemStack makeHead(BanEntry<PlayerProfile> entry) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();

        PlayerProfile profile = entry.getBanTarget();
        if (profile != null) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(profile.getUniqueId()));
        }

        // The name falls back first to the first eight UUID characters, then to "unknown" when
        // there is no profile or no UUID.
        String name = (profile != null && profile.getName() != null)
                ? profile.getName()
                : (profile != null && profile.getUniqueId() != null
                   ? profile.getUniqueId().toString().substring(0, 8)
                   : "unknown");

        meta.displayName(Component.text(name, NamedTextColor.RED).decorate(TextDecoration.BOLD));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Reason: ", NamedTextColor.GRAY)
                .append(Component.text(entry.getReason() != null ? entry.getReason() : "(none)",
                        NamedTextColor.YELLOW)));

        Date expires = entry.getExpiration();
        if (expires == null) {
            lore.add(Component.text("Expires: ", NamedTextColor.GRAY)
                    .append(Component.text("Permanent", NamedTextColor.DARK_RED).decorate(TextDecoration.BOLD)));
        } else {
            // Remaining time is computed once, when the inventory opens; a value of zero or less,
            // as for a ban past its expiry, shows as expired.
            long ms = expires.getTime() - System.currentTimeMillis();
            String when = ms > 0 ? ("in " + formatRemaining(ms)) : "expired";
            lore.add(Component.text("Expires: ", NamedTextColor.GRAY)
                    .append(Component.text(when, NamedTextColor.GOLD)));
        }

        lore.add(Component.text("Banned by: ", NamedTextColor.GRAY)
                .append(Component.text(entry.getSource() != null ? entry.getSource() : "?",
                        NamedTextColor.LIGHT_PURPLE)));
        // Date.toString renders the creation time in the JVM's default time zone.
        lore.add(Component.text("Created: ", NamedTextColor.GRAY)
                .append(Component.text(entry.getCreated() != null ? entry.getCreated().toString() : "?",
                        NamedTextColor.DARK_GRAY)));
        lore.add(Component.empty());
        lore.add(Component.text("Click to unban", NamedTextColor.GREEN).decorate(TextDecoration.BOLD));

        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        head.setItemMeta(meta);
        return head;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!e.getView().title().equals(Component.text(TITLE).color(TextColor.color(0x9B59FF)))) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD) return;
        if (!(clicked.getItemMeta() instanceof SkullMeta sm)) return;
        OfflinePlayer target = sm.getOwningPlayer();
        if (target == null) return;

        // Open confirmation GUI
        PlayerProfile profile = target.getPlayerProfile();
        if (profile == null || profile.getUniqueId() == null) {
            staff.sendMessage(Component.text("Could not resolve target profile.", NamedTextColor.RED));
            return;
        }
        // Uses the same eight-character UUID fallback as makeHead when the owner's name is
        // unknown.
        openConfirm(staff, profile, target.getName() != null ? target.getName() : profile.getUniqueId().toString().substring(0,8));
    }

    /**
     * Both maps are filled before the inventory opens, so a later confirm click finds this target;
     * opening another confirmation replaces the pending target for the same staff member.
     */
    private void openConfirm(Player staff, PlayerProfile target, String name) {
        Inventory inv = Bukkit.createInventory(null, 27, Component.text("PelbeRia — Confirm Unban")
                .color(TextColor.color(0x9B59FF)));

        ItemStack info = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta im = info.getItemMeta();
        im.displayName(Component.text("Review Unban", NamedTextColor.AQUA).decorate(TextDecoration.BOLD));
        im.lore(List.of(
                Component.text("Target: ", NamedTextColor.GRAY).append(Component.text(name, NamedTextColor.WHITE)),
                Component.empty(),
                Component.text("Click GREEN to unban.", NamedTextColor.GREEN),
                Component.text("Click RED to cancel.", NamedTextColor.RED)
        ));
        im.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        info.setItemMeta(im);
        inv.setItem(4, info);

        // Slots 11 and 15 must match the raw-slot checks in onConfirmClick.
        ItemStack confirm = new ItemStack(Material.GREEN_CONCRETE);
        ItemMeta cm = confirm.getItemMeta();
        cm.displayName(Component.text("CONFIRM UNBAN", NamedTextColor.GREEN).decorate(TextDecoration.BOLD));
        cm.lore(List.of(Component.text("Remove the PelbeRia ban from this player.", NamedTextColor.DARK_GREEN)));
        confirm.setItemMeta(cm);
        inv.setItem(11, confirm);

        ItemStack cancel = new ItemStack(Material.RED_CONCRETE);
        ItemMeta rm = cancel.getItemMeta();
        rm.displayName(Component.text("CANCEL", NamedTextColor.RED).decorate(TextDecoration.BOLD));
        rm.lore(List.of(Component.text("Keep the ban in place.", NamedTextColor.DARK_RED)));
        cancel.setItemMeta(rm);
        inv.setItem(15, cancel);

        pendingUnbanTarget.put(staff.getUniqueId(), target);
        pendingUnbanName.put(staff.getUniqueId(), name);
        staff.openInventory(inv);
    }

    @EventHandler
    public void onConfirmClick(InventoryClickEvent e) {
        if (!e.getView().title().equals(Component.text("PelbeRia — Confirm Unban").color(TextColor.color(0x9B59FF)))) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        // Raw slots count from the top chest, so only the confirmation's own slots 11 and 15 act,
        // and every other slot, including the player's inventory, is cancelled and ignored.
        int slot = e.getRawSlot();
        if (slot == 11) {
            // remove both reads and clears the pending target, so a second confirm click finds
            // nothing and reports that no target is selected instead of pardoning again.
            PlayerProfile target = pendingUnbanTarget.remove(staff.getUniqueId());
            if (target == null) {
                staff.sendMessage(Component.text("No target selected.", NamedTextColor.RED));
                return;
            }
            BanList<PlayerProfile> bl = Bukkit.getBanList(BanList.Type.PROFILE);
            // pardon removes the stored profile's entry from the server's profile ban list without
            // checking its source.
            bl.pardon(target);
            staff.closeInventory();
            plugin.getPunishmentManager().notifyUnban(staff, pendingUnbanName.remove(staff.getUniqueId()));
        } else if (slot == 15) {
            staff.closeInventory();
            staff.sendMessage(Component.text("Unban cancelled.", NamedTextColor.YELLOW));
            pendingUnbanTarget.remove(staff.getUniqueId());
            pendingUnbanName.remove(staff.getUniqueId());
        }
    }

    /**
     * Returns only the largest whole unit, truncating: 90061000 ms is 90061 s, then 1501 m, then
     * 25 h, which reaches 24, so the result is 1d; anything under 1000 ms gives 0s.
     */
    private static String formatRemaining(long ms) {
        long sec = ms / 1000;
        if (sec < 60) return sec + "s";
        long min = sec / 60;
        if (min < 60) return min + "m";
        long hr = min / 60;
        if (hr < 24) return hr + "h";
        long day = hr / 24;
        return day + "d";
    }
}
