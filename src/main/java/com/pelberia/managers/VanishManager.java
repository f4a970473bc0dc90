package com.pelberia.managers;

import com.pelberia.PelbeRia;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Manages staff vanishing (invisibility) and fake-broadcast leave/join.
 *
 * <h3>Vanish behaviour</h3>
 * <ol>
 *   <li>Vanishing hides the player from <b>all non-staff players only</b> via
 *       {@link Player#hidePlayer} and non-staff receive a <em>fake leave</em> broadcast.</li>
 *   <li>Staff with {@code pelberia.staff} <b>CAN still see the vanished player</b>.</li>
 *   <li>Non-staff who join <em>while a staff is vanished</em> still have that staff hidden
 *       (the {@link #onJoin(Player)} hook on {@link PlayerJoinEvent} handles this).</li>
 *   <li>Unvanishing shows the player to everyone again and fires a fake join broadcast.</li>
 * </ol>
 *
 * <h3>Fake leave / join messages</h3>
 * Sent to <em>every player without pelberia.staff</em>. Staff members with notifications
 * enabled receive a PelbeRia-prefixed vanish note instead; staff with notifications
 * <em>off</em> receive nothing.
 */
public class VanishManager implements Listener {

    /**
     * The concurrent key set lets the join handler and refresh task iterate it while it is
     * modified, without ConcurrentModificationException.
     */
    private final PelbeRia plugin;

    /** UUIDs of players currently in vanish mode. */
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public VanishManager(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ── Public API ─────────────────────────────────────────────────────────

    public boolean isVanished(UUID uuid) { return vanished.contains(uuid); }

    /**
     * Vanish the given player.
     * Hides the player from all non-staff and broadcasts a fake leave message.
     */
    public void vanish(Player staff) {
        // add() returns false if the player is already vanished, so repeated calls neither re-hide
        // nor re-broadcast.
        if (vanished.add(staff.getUniqueId())) {
            applyVanish(staff);
            broadcastFakeLeave(staff);
        }
    }

    /**
     * Unvanish the given player.
     * Restores visibility for everyone and broadcasts a fake join message.
     */
    public void unvanish(Player staff) {
        // Likewise, a player who is not vanished, including one removed by onQuit, gets no show
        // and no fake join.
        if (vanished.remove(staff.getUniqueId())) {
            applyUnvanish(staff);
            broadcastFakeJoin(staff);
        }
    }

    /** Toggle vanish for the given player. */
    public void toggle(Player staff) {
        if (isVanished(staff.getUniqueId())) {
            unvanish(staff);
        } else {
            vanish(staff);
        }
    }

    // ── Internal visibility helpers ─────────────────────────────────────────

    /**
     * Hide the staff from every player who does NOT have {@code pelberia.staff}.
     */
    private void applyVanish(Player staff) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            // Skipping self means the vanished player is never hidden from themselves.
            if (other.getUniqueId().equals(staff.getUniqueId())) continue;
            // Permission is checked at the moment of the call. Staff viewers are skipped, not
            // shown, so any earlier hide for them is not undone here.
            if (other.hasPermission("pelberia.staff")) continue; // staff can still see them
            // Hides are tracked per plugin in Bukkit. applyUnvanish must pass the same plugin to
            // reverse them.
            other.hidePlayer(plugin, staff);
        }
    }

    /**
     * Restore visibility of the staff for every other online player.
     */
    private void applyUnvanish(Player staff) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(staff.getUniqueId())) continue;
            // This shows to every player, staff included, since showPlayer on an already-visible
            // player has no effect.
            other.showPlayer(plugin, staff);
        }
    }

    // ── Fake leave / join broadcasts ────────────────────────────────────────

    /**
     * Sends a fake "X left the game" message.
     * • All players WITHOUT pelberia.staff receive it.
     * • Staff with notifications ON receive a PelbeRia vanish note instead.
     * • Staff with notifications OFF receive nothing.
     */
    private void broadcastFakeLeave(Player staff) {
        // Built once and reused for every non-staff recipient.
        Component fakeMsg = Component.empty()
                .append(Component.text(staff.getName()).color(NamedTextColor.YELLOW))
                .append(Component.text(" left the game").color(NamedTextColor.YELLOW));

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(staff.getUniqueId())) continue;
            // Staff get a prefixed note instead of the fake message, so they know the leave was
            // not real.
            if (other.hasPermission("pelberia.staff")) {
                // Staff: only send if notifications are on
                if (plugin.getNotificationManager().isDisabled(other.getUniqueId())) continue;
                // Send a PelbeRia-prefixed vanish note so staff know what happened
                other.sendMessage(Component.empty()
                        .append(Component.text("[PelbeRia] ")
                                .color(TextColor.color(0x9B59FF))
                                .decorate(TextDecoration.BOLD))
                        .append(Component.text(staff.getName())
                                .color(NamedTextColor.AQUA))
                        .append(Component.text(" entered vanish (fake leave broadcast).")
                                .color(NamedTextColor.GRAY))
                );
            } else {
                // Non-staff always see the fake leave
                other.sendMessage(fakeMsg);
            }
        }
        plugin.getLogger().info("[Vanish] " + staff.getName() + " entered vanish (fake leave broadcast).");
    }

    /**
     * Sends a fake "X joined the game" message.
     * • All players WITHOUT pelberia.staff receive it.
     * • Staff with notifications ON receive a PelbeRia vanish note instead.
     * • Staff with notifications OFF receive nothing.
     */
    private void broadcastFakeJoin(Player staff) {
        // Same audience split as broadcastFakeLeave, with "joined" in place of "left".
        Component fakeMsg = Component.empty()
                .append(Component.text(staff.getName()).color(NamedTextColor.YELLOW))
                .append(Component.text(" joined the game").color(NamedTextColor.YELLOW));

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(staff.getUniqueId())) continue;
            if (other.hasPermission("pelberia.staff")) {
                if (plugin.getNotificationManager().isDisabled(other.getUniqueId())) continue;
                other.sendMessage(Component.empty()
                        .append(Component.text("[PelbeRia] ")
                                .color(TextColor.color(0x9B59FF))
                                .decorate(TextDecoration.BOLD))
                        .append(Component.text(staff.getName())
                                .color(NamedTextColor.AQUA))
                        .append(Component.text(" exited vanish (fake join broadcast).")
                                .color(NamedTextColor.GRAY))
                );
            } else {
                other.sendMessage(fakeMsg);
            }
        }
        plugin.getLogger().info("[Vanish] " + staff.getName() + " exited vanish (fake join broadcast).");
    }

    // ── Join / quit listeners ───────────────────────────────────────────────

    /**
     * Called on {@link PlayerJoinEvent}.
     * When a <em>non-staff</em> player joins, hide every vanished staff member from them.
     */
    public void onJoin(Player joiner) {
        // Staff are never hidden — they see everything
        if (joiner.hasPermission("pelberia.staff")) return;
        // Hide every currently-vanished staff from this new joiner
        for (UUID staffId : vanished) {
            // getPlayer returns null for an offline UUID. Such entries are skipped rather than
            // removed.
            Player staff = Bukkit.getPlayer(staffId);
            if (staff != null && staff.isOnline()) {
                joiner.hidePlayer(plugin, staff);
            }
        }
    }

    /**
     * Called on {@link PlayerQuitEvent}.
     * Shows a vanished quitter to everyone again and removes them from the vanished set, so they
     * don't linger if offline.
     */
    public void onQuit(Player quitter) {
        // A vanished staff member who quits rejoins visible, with no fake join broadcast.
        if (vanished.remove(quitter.getUniqueId())) applyUnvanish(quitter);
    }

    /**
     * Event handlers that delegate to the two public methods above.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent e) {
        // MONITOR runs after all other priorities. This handler only reads the event.
        onJoin(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent e) {
        onQuit(e.getPlayer());
    }

    /**
     * Re-apply vanish visibility to every vanished staff every 5 seconds.
     */
    public void startVanishRefreshTask() {
        // Runs on the main thread every 100 ticks, which is 5 seconds at 20 ticks per second,
        // starting 100 ticks after scheduling. It re-hides vanished staff from anyone who has lost
        // pelberia.staff since vanishing.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (UUID uuid : vanished) {
                Player staff = Bukkit.getPlayer(uuid);
                if (staff != null && staff.isOnline()) {
                    applyVanish(staff);
                }
            }
        }, 100L, 100L); // every 5 seconds
    }

    /** Return the live set of vanished UUIDs (read-only use recommended). */
    public Set<UUID> getVanished() { return vanished; }
}
