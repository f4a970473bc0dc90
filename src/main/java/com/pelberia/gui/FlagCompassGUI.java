/*
 * Shows up to 54 players with active flags as skulls in a 54-slot chest, ordered by the timestamp
 * of each player's last flag, newest first. Each head's tooltip summarises the flag count, the
 * count for each check type, and the age and detail of the last flag. Clicks are matched by title,
 * and the clicked head's owning player is the target. A plain right-click opens the duration
 * chooser for a ban; any other click teleports to the target when they are online.
 */
package com.pelberia.gui;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Staff-facing “compass” GUI: a skull per currently-flagged player.
 * Left-click teleports the staff member to them; right-click opens the
 * {@link DurationSelectGUI} so they can ban immediately.
 */
public class FlagCompassGUI implements Listener {

    /**
     * Six rows of nine; the loop in open stops at this many heads, so players beyond the 54 with
     * the most recent flags are not shown.
     */
    private static final int SIZE = 54;

    private final PelbeRia plugin;

    public FlagCompassGUI(PelbeRia plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff) {
        Inventory inv = Bukkit.createInventory(null, SIZE,
                Component.text("PelbeRia — Recent Flags").color(NamedTextColor.DARK_PURPLE));

        // Both the sort and makeHead take the last element of each list as the latest flag and
        // read it without a size check, so each list in the map is expected to be non-empty.
        Map<UUID, CopyOnWriteArrayList<FlagManager.Flag>> active = plugin.getFlagManager().getActiveFlags();
        if (active.isEmpty()) {
            ItemStack empty = new ItemStack(Material.BARRIER);
            ItemMeta m = empty.getItemMeta();
            m.displayName(Component.text("No recent flags", NamedTextColor.GREEN)
                    .decorate(TextDecoration.BOLD));
            m.lore(List.of(Component.text("No players have triggered PelbeRia recently.", NamedTextColor.GRAY)));
            empty.setItemMeta(m);
            // Slot 22 is the centre of the third of the six rows.
            inv.setItem(22, empty);
        } else {
            // Sort by most recent flag first so the most relevant player is first.
            List<Map.Entry<UUID, CopyOnWriteArrayList<FlagManager.Flag>>> sorted = new ArrayList<>(active.entrySet());
            // Comparing b to a gives descending order: if a's last timestamp is 5000 and b's is
            // 9000, Long.compare(9000, 5000) is positive, so b sorts ahead of a.
            sorted.sort((a, b) -> Long.compare(
                    b.getValue().get(b.getValue().size() - 1).timestamp,
                    a.getValue().get(a.getValue().size() - 1).timestamp));

            int slot = 0;
            for (Map.Entry<UUID, CopyOnWriteArrayList<FlagManager.Flag>> entry : sorted) {
                if (slot >= SIZE) break;
                inv.setItem(slot++, makeHead(entry.getKey(), entry.getValue()));
            }
        }

        staff.openInventory(inv);
    }

    /**
     * The skull owner is set from the flagged UUID so that onClick can recover the target from the
     * SkullMeta later.
     */
    private ItemStack makeHead(UUID id, CopyOnWriteArrayList<FlagManager.Flag> flags) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        OfflinePlayer op = Bukkit.getOfflinePlayer(id);
        meta.setOwningPlayer(op);

        // When the server has no name for the player, the first eight characters of the UUID, its
        // first hyphen-free group, are shown instead.
        String name = op.getName() != null ? op.getName() : id.toString().substring(0, 8);
        FlagManager.Flag latest = flags.get(flags.size() - 1);
        // The name takes the colour of the latest flag's check type.
        meta.displayName(Component.text(name)
                .color(latest.type.color)
                .decorate(TextDecoration.BOLD));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Flags: " + flags.size(), NamedTextColor.GRAY));

        // Group flag counts by type for display
        Map<FlagManager.CheckType, Integer> byType = new HashMap<>();
        // merge inserts 1 for a new type and adds 1 otherwise, so three flags of one type and one
        // of another give two lore lines, x3 and x1; HashMap fixes no order for these lines.
        for (FlagManager.Flag f : flags) byType.merge(f.type, 1, Integer::sum);
        for (Map.Entry<FlagManager.CheckType, Integer> e : byType.entrySet()) {
            lore.add(Component.text("  • " + e.getKey().display + " x" + e.getValue())
                    .color(e.getKey().color));
        }

        // Integer division truncates to whole seconds, so a flag 4999 ms old shows as 4s ago; the
        // value is fixed when open runs and does not update while the chest stays open.
        long ago = (System.currentTimeMillis() - latest.timestamp) / 1000;
        lore.add(Component.text("Last: " + ago + "s ago — " + latest.detail, NamedTextColor.DARK_GRAY));
        lore.add(Component.empty());
        lore.add(Component.text("Left-click: teleport to player", NamedTextColor.AQUA));
        lore.add(Component.text("Right-click: punish / ban", NamedTextColor.RED));

        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        head.setItemMeta(meta);
        return head;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!e.getView().title().equals(
                Component.text("PelbeRia — Recent Flags").color(NamedTextColor.DARK_PURPLE))) return;
        // Cancelling every click under this title keeps staff from taking the heads, including
        // shift-clicks from their own inventory.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD) return;

        // The owning player set in makeHead is the only link from the item back to the flagged
        // UUID.
        if (!(clicked.getItemMeta() instanceof SkullMeta sm)) return;
        OfflinePlayer target = sm.getOwningPlayer();
        if (target == null) return;

        // Only ClickType.RIGHT leads to a ban; left, shift and every other click type take the
        // teleport branch.
        if (e.getClick() == ClickType.RIGHT) {
            plugin.getDurationSelectGUI().open(staff, target);
        } else {
            Player online = Bukkit.getPlayer(target.getUniqueId());
            // Bukkit.getPlayer returns null for a player who is not online, so an offline target
            // gets the hint message and the inventory stays open.
            if (online != null && online.isOnline()) {
                staff.teleport(online.getLocation());
                staff.sendMessage(Component.text("Teleported to " + online.getName(), NamedTextColor.AQUA));
                staff.closeInventory();
            } else {
                staff.sendMessage(Component.text("Player is offline — use right-click to ban anyway.", NamedTextColor.YELLOW));
            }
        }
    }
}
