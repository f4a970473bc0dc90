/*
 * Keeps the set of frozen players and which staff member froze each one, and sends the chat
 * notices for freezing and unfreezing. freeze and unfreeze change frozen and frozenBy together,
 * and toggle picks one of them from the current state. unfreezeAllBy releases every player held by
 * one staff member. Both collections are concurrent, and getFrozen hands out the live set.
 */
package com.pelberia.managers;

import com.pelberia.PelbeRia;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FreezeManager {

    private final PelbeRia plugin;
    private final Set<UUID> frozen = ConcurrentHashMap.newKeySet();
    /**
     * Records who owns each freeze, keyed by target; entries are added and removed together with
     * frozen.
     */
    private final ConcurrentHashMap<UUID, UUID> frozenBy = new ConcurrentHashMap<>();

    public FreezeManager(PelbeRia plugin) { this.plugin = plugin; }

    public boolean isFrozen(UUID id) { return frozen.contains(id); }

    /**
     * Returns true only when the target was newly frozen. Freezing oneself fails with no message,
     * and freezing an operator fails with a message to staff. An already frozen target fails
     * silently and keeps its original owner in frozenBy.
     */
    public boolean freeze(Player target, Player staff) {
        if (target.getUniqueId().equals(staff.getUniqueId())) return false;
        if (target.isOp()) {
            staff.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
                .append(Component.text("Cannot freeze an operator.", NamedTextColor.RED)));
            return false;
        }
        // Set.add is atomic and returns false when the UUID is present, so if two staff members
        // freeze the same player at once, only one succeeds.
        if (frozen.add(target.getUniqueId())) {
            frozenBy.put(target.getUniqueId(), staff.getUniqueId());
            target.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
                .append(Component.text("You have been frozen by staff.", NamedTextColor.AQUA)));
            staff.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
                .append(Component.text("Froze ").color(NamedTextColor.AQUA))
                .append(Component.text(target.getName()).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD)));
            return true;
        }
        return false;
    }

    /**
     * Takes a UUID so that a player who has left can still be released; returns false when the id
     * was not frozen.
     */
    public boolean unfreeze(UUID targetId, Player staff) {
        if (frozen.remove(targetId)) {
            frozenBy.remove(targetId);
            staff.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
                .append(Component.text("Unfroze ").color(NamedTextColor.GREEN))
                .append(Component.text(Bukkit.getOfflinePlayer(targetId).getName() != null
                    ? Bukkit.getOfflinePlayer(targetId).getName() : "?").color(NamedTextColor.WHITE)));
            Player target = Bukkit.getPlayer(targetId);
            // When the target is offline, only the staff member is told.
            if (target != null && target.isOnline()) {
                target.sendMessage(Component.empty()
                    .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
                    .append(Component.text("You have been unfrozen.", NamedTextColor.GREEN)));
            }
            return true;
        }
        return false;
    }

    public boolean toggle(Player target, Player staff) {
        if (isFrozen(target.getUniqueId())) return unfreeze(target.getUniqueId(), staff);
        return freeze(target, staff);
    }

    public void unfreezeAllBy(UUID staffId) {
        // Iterates over a HashMap copy so that entries can be removed from frozenBy during the
        // loop. Released players are messaged if they are online, and no staff message is sent.
        for (Map.Entry<UUID, UUID> entry : new HashMap<>(frozenBy).entrySet()) {
            if (entry.getValue().equals(staffId)) {
                UUID targetId = entry.getKey();
                frozen.remove(targetId);
                frozenBy.remove(targetId);
                Player target = Bukkit.getPlayer(targetId);
                if (target != null && target.isOnline()) {
                    target.sendMessage(Component.empty()
                        .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
                        .append(Component.text("You have been unfrozen (staff logged out).", NamedTextColor.GREEN)));
                }
            }
        }
    }

    /**
     * Returns the live set, not a copy: removing an id through it leaves the matching frozenBy
     * entry in place.
     */
    public Set<UUID> getFrozen() { return frozen; }
}
