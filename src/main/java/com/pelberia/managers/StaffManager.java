/*
 * Switches players in and out of staff mode and builds the tools they use there. enter records the
 * player's id, stores an inventory snapshot, empties the inventory, armor and offhand, sets
 * creative, vanishes them and places four tools at fixed hotbar slots; exit undoes this in reverse
 * and restores the snapshot. The staffMode set and the snapshots map are both keyed by player UUID
 * and are filled in enter and emptied in exit. Each tool carries its own persistent-data key, and
 * the isStaff checks require both the right material and that key.
 */
package com.pelberia.managers;

import com.pelberia.PelbeRia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages "staff mode":
 *   - the player's inventory + armor + offhand is saved (via {@link PlayerDataSnapshot}),
 *   - they enter creative and are vanished,
 *   - they get four tools (vanish dye, freeze ice, compass, teleport head),
 *   - on exit their inventory is restored.
 */
public class StaffManager {

    // Inventory layout
    public static final int VANISH_SLOT  = 0;
    /**
     * Slot indices are hotbar positions (0 to 8); the help text sent in enter names these same
     * slots, so it must be changed alongside them.
     */
    public static final int FREEZE_SLOT  = 1;
    public static final int COMPASS_SLOT = 4;
    public static final int TP_SLOT      = 8;

    /**
     * Each tool gets a separate key, so each check recognises exactly one tool type and a plain
     * item of the same material never matches.
     */
    public static final NamespacedKey DYE_KEY     = new NamespacedKey("pelberia", "staff_dye");
    public static final NamespacedKey FREEZE_KEY  = new NamespacedKey("pelberia", "staff_freeze");
    public static final NamespacedKey COMPASS_KEY = new NamespacedKey("pelberia", "staff_compass");
    public static final NamespacedKey TP_KEY      = new NamespacedKey("pelberia", "staff_tp");

    private final PelbeRia plugin;
    /**
     * Membership here is what isInStaffMode, exit and disableAll consult; an id stays here until
     * exit removes it.
     */
    private final Set<UUID> staffMode = new HashSet<>();
    /**
     * Holds the pre-staff-mode snapshot per player until exit removes and restores it.
     */
    private final ConcurrentHashMap<UUID, PlayerDataSnapshot> snapshots = new ConcurrentHashMap<>();

    public StaffManager(PelbeRia plugin) {
        this.plugin = plugin;
    }

    public boolean isInStaffMode(UUID id) {
        return staffMode.contains(id);
    }

    /** Enable staff mode: save inventory, set creative, give tools. */
    public void enter(Player p) {
        // The id is added before any other step, so isInStaffMode already reports true while the
        // rest of enter runs.
        staffMode.add(p.getUniqueId());

        // Save current inventory first — this is the source of truth for restoration.
        PlayerDataSnapshot snap = PlayerDataSnapshot.capture(p);
        // The snapshot must be stored before the inventory is cleared below, otherwise the saved
        // state would be the emptied inventory.
        snapshots.put(p.getUniqueId(), snap);

        PlayerInventory inv = p.getInventory();
        inv.clear();
        // An array of four nulls empties every armor slot.
        inv.setArmorContents(new ItemStack[4]);
        inv.setItemInOffHand(null);

        p.setGameMode(GameMode.CREATIVE);

        // Vanish them.
        plugin.getVanishManager().vanish(p);

        // Give the tools.
        inv.setItem(VANISH_SLOT,  makeVanishDye(true));
        inv.setItem(FREEZE_SLOT,  makeFreezeTool());
        inv.setItem(COMPASS_SLOT, makeCompass());
        inv.setItem(TP_SLOT,      makeTpTool());

        p.sendMessage(Component.empty()
            .append(Component.text("[Staff Mode] ").color(NamedTextColor.GREEN).decorate(TextDecoration.BOLD))
            .append(Component.text("Enabled — you are vanished & in creative.").color(NamedTextColor.GRAY)));
        p.sendMessage(Component.text("Your previous inventory has been saved and will be restored on exit.", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("Slot 0: Green dye — right-click to toggle vanish.", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("Slot 1: Packed ice — right-click to freeze the player you're looking at.", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("Slot 4: Compass — right-click to open the recent-flags menu.", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("Slot 8: Player head — right-click to teleport to a RANDOM online player.", NamedTextColor.DARK_GRAY));
    }

    /** Disable staff mode and restore inventory. */
    public void exit(Player p) {
        // Set.remove returns false when the player was not in staff mode, so exit is a no-op for
        // them and never restores a snapshot twice.
        if (!staffMode.remove(p.getUniqueId())) return;

        // Undo vanish and release frozen players, then clear tools, then restore inv.
        plugin.getVanishManager().unvanish(p);
        // Players this staff member froze are released so they are not left stuck after the tool
        // is gone.
        plugin.getFreezeManager().unfreezeAllBy(p.getUniqueId());

        PlayerInventory inv = p.getInventory();
        // The tools are removed before restoring, so with no snapshot the player ends with an
        // empty inventory rather than keeping the tools.
        inv.clear();
        inv.setArmorContents(new ItemStack[4]);
        inv.setItemInOffHand(null);

        // Restore the snapshot.
        PlayerDataSnapshot snap = snapshots.remove(p.getUniqueId());
        // With no snapshot, only the game mode is reset to survival; the inventory stays empty.
        if (snap != null) {
            snap.restore(p);
        } else {
            // Fallback if snapshot is missing.
            p.setGameMode(GameMode.SURVIVAL);
        }

        p.sendMessage(Component.empty()
            .append(Component.text("[Staff Mode] ").color(NamedTextColor.RED).decorate(TextDecoration.BOLD))
            .append(Component.text("Disabled — your inventory has been restored.").color(NamedTextColor.GRAY)));
    }

    /** Toggle staff mode for the given player. */
    public void toggle(Player p) {
        // Routing through isInStaffMode means a second call always undoes the first.
        if (isInStaffMode(p.getUniqueId())) exit(p);
        else enter(p);
    }

    /** Clean up every active staff mode session of online players. */
    public void disableAll() {
        // Iterates a copy because exit removes ids from staffMode, which would break iteration
        // over the live set. Offline ids are skipped and keep their entries.
        for (UUID id : new HashSet<>(staffMode)) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null) exit(p);
        }
    }

    // ─── Tool factories ───────────────────────────────────────────────────

    public ItemStack makeVanishDye(boolean vanished) {
        // The material itself shows the state: green dye when vanished, gray dye when visible.
        ItemStack dye = new ItemStack(vanished ? Material.GREEN_DYE : Material.GRAY_DYE);
        ItemMeta meta = dye.getItemMeta();
        meta.displayName(Component.empty()
            .append(Component.text(vanished ? "Vanish: ON" : "Vanish: OFF")
                .color(vanished ? NamedTextColor.GREEN : NamedTextColor.GRAY))
            .decorate(TextDecoration.BOLD));
        meta.lore(List.of(
            Component.text("Right-click to toggle vanish.", NamedTextColor.DARK_GRAY),
            Component.text(vanished ? "Currently: hidden from players" : "Currently: visible to players", NamedTextColor.DARK_GRAY)
        ));
        // Only the key's presence with BYTE type is tested by the checks; the stored value 1 is
        // not read.
        meta.getPersistentDataContainer().set(DYE_KEY, PersistentDataType.BYTE, (byte) 1);
        dye.setItemMeta(meta);
        return dye;
    }

    public ItemStack makeCompass() {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.displayName(Component.empty()
            .append(Component.text("PelbeRia Flag Tracker")
                .color(NamedTextColor.AQUA)
                .decorate(TextDecoration.BOLD)));
        meta.lore(List.of(
            Component.text("Right-click to open the recent-flags menu.", NamedTextColor.DARK_GRAY),
            Component.text("Shows players who recently triggered PelbeRia.", NamedTextColor.DARK_GRAY)
        ));
        // This tag is what isStaffCompass looks for; the display name alone does not identify the
        // tool.
        meta.getPersistentDataContainer().set(COMPASS_KEY, PersistentDataType.BYTE, (byte) 1);
        compass.setItemMeta(meta);
        return compass;
    }

    /** Freeze tool — right-click to lock/release the targeted player. */
    public ItemStack makeFreezeTool() {
        ItemStack ice = new ItemStack(Material.PACKED_ICE);
        ItemMeta meta = ice.getItemMeta();
        meta.displayName(Component.empty()
            .append(Component.text("Freeze Tool")
                .color(NamedTextColor.AQUA)
                .decorate(TextDecoration.BOLD)));
        meta.lore(List.of(
            Component.text("Right-click to freeze the player you're looking at.", NamedTextColor.DARK_GRAY),
            Component.text("Right-click again to unfreeze them.", NamedTextColor.DARK_GRAY)
        ));
        // Marks the ice as the freeze tool for isStaffFreezeTool.
        meta.getPersistentDataContainer().set(FREEZE_KEY, PersistentDataType.BYTE, (byte) 1);
        ice.setItemMeta(meta);
        return ice;
    }

    /** TP tool — right-click to trigger a teleport to a RANDOM online player. */
    public ItemStack makeTpTool() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        meta.displayName(Component.empty()
            .append(Component.text("Teleport Tool")
                .color(NamedTextColor.LIGHT_PURPLE)
                .decorate(TextDecoration.BOLD)));
        meta.lore(List.of(
            Component.text("Right-click to teleport to a RANDOM online player.", NamedTextColor.DARK_GRAY),
            Component.text("Useful for surprise inspections.", NamedTextColor.DARK_GRAY)
        ));
        // Marks the head as the teleport tool for isStaffTpTool.
        meta.getPersistentDataContainer().set(TP_KEY, PersistentDataType.BYTE, (byte) 1);
        head.setItemMeta(meta);
        return head;
    }

    public boolean isStaffFreezeTool(ItemStack item) {
        // Rejects null and any other material before reading item meta.
        if (item == null || item.getType() != Material.PACKED_ICE) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(FREEZE_KEY, PersistentDataType.BYTE);
    }

    public boolean isStaffTpTool(ItemStack item) {
        // Same pattern as the freeze check: material first, then meta presence, then the TP key.
        if (item == null || item.getType() != Material.PLAYER_HEAD) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(TP_KEY, PersistentDataType.BYTE);
    }

    /** Toggle the dye's vanish state — flips vanish state + updates the dye. */
    public void toggleVanishWithDye(Player p) {
        // The new state comes from the vanish manager, not from the dye's colour, so the dye is
        // resynced even if it had drifted from the real state.
        boolean nowVanished = !plugin.getVanishManager().isVanished(p.getUniqueId());
        if (nowVanished) plugin.getVanishManager().vanish(p);
        else plugin.getVanishManager().unvanish(p);

        // Update the dye item.
        p.getInventory().setItem(VANISH_SLOT, makeVanishDye(nowVanished));

        // The action bar gives immediate feedback without adding chat lines.
        p.sendActionBar(Component.text(
            nowVanished ? "Vanish ON" : "Vanish OFF",
            nowVanished ? NamedTextColor.GREEN : NamedTextColor.GRAY
        ));
    }

    /** Just check if the item is the PelbeRia staff dye (identified by its data key). */
    public boolean isStaffDye(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        // Both dye colours are accepted because the dye is replaced with the other colour whenever
        // vanish is toggled.
        if (item.getType() != Material.GREEN_DYE && item.getType() != Material.GRAY_DYE) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(DYE_KEY, PersistentDataType.BYTE);
    }

    /** Just check if the item is the PelbeRia staff compass (identified by its data key). */
    public boolean isStaffCompass(ItemStack item) {
        // Requires the compass material and the COMPASS_KEY tag, so an ordinary compass returns
        // false.
        if (item == null || item.getType() != Material.COMPASS) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(COMPASS_KEY, PersistentDataType.BYTE);
    }
}
