package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Teleport check — flags teleports and moves that cover too much distance at once.
 *
 * Covers:
 * - Teleports with a cause outside the exempt list that exceed the max distance
 * - Ender pearl throws and listed teleport causes grant a short exemption
 * - Long-distance jumps that exceed walk/fly speed in 1 tick
 */
public class TeleportCheck {

    private final PelbeRia plugin;

    // Grace periods (per player) where teleport is exempt
    private final ConcurrentHashMap<UUID, Long>    exemptUntil   = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Location> lastLoc      = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>  vl           = new ConcurrentHashMap<>();

    // Max allowed teleport distance without being flagged (in blocks)
    private final double MAX_TP_DIST;
    /**
     * Longer than the generic window, so movement shortly after a pearl throw is not checked.
     */
    private final long   ENDER_PEARL_EXEMPT_MS = 1500; // 1.5s after pearl throw
    private final long   GENERIC_EXEMPT_MS     = 500;  // 0.5s after any other teleport

    public TeleportCheck(PelbeRia plugin) {
        this.plugin = plugin;
        // Read once at construction; a config change needs a new instance to take effect.
        this.MAX_TP_DIST = plugin.getConfig().getDouble("checks.teleport.max-distance", 32.0);
    }

    /** Exempts a player from the check for the given number of milliseconds */
    public void exempt(Player p, long ms) {
        // Overwrites any earlier window, so a later, shorter exemption replaces a longer one still
        // running.
        exemptUntil.put(p.getUniqueId(), System.currentTimeMillis() + ms);
    }

    public void onTeleport(Player p, Location from, Location to, PlayerTeleportEvent.TeleportCause cause) {
        // Exempt plugin, ender pearl, gateway, chorus fruit, nether exit teleports
        if (cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL
                || cause == PlayerTeleportEvent.TeleportCause.CHORUS_FRUIT
                || cause == PlayerTeleportEvent.TeleportCause.END_PORTAL
                || cause == PlayerTeleportEvent.TeleportCause.END_GATEWAY
                || cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL
                || cause == PlayerTeleportEvent.TeleportCause.PLUGIN
                || cause == PlayerTeleportEvent.TeleportCause.COMMAND
                || cause == PlayerTeleportEvent.TeleportCause.SPECTATE
                || cause == PlayerTeleportEvent.TeleportCause.DISMOUNT
                || cause == PlayerTeleportEvent.TeleportCause.EXIT_BED) {
            // A listed cause skips the distance check and opens a short window in which onMove
            // ignores the player.
            exempt(p, GENERIC_EXEMPT_MS);
            if (to != null) lastLoc.put(p.getUniqueId(), to);
            return;
        }

        // Unknown/other teleport cause — check the distance
        if (from == null || to == null) return;
        evaluate(p, from, to);
    }

    /** Checks if player moved impossibly far */
    public void onMove(Player p, Location from, Location to) {
        // Runs first so that moves during a grace window are not measured at all.
        if (isExempt(p)) return;

        // Skip if elytra flying (high speed is expected)
        if (p.isGliding()) return;
        // Skip if using riptide
        if (p.isRiptiding()) return;
        // Skip if in a vehicle
        if (p.isInsideVehicle()) return;
        // Skip if admin flying or creative/spectator
        if (p.isFlying() || p.getAllowFlight()) return;
        String gm = p.getGameMode().name();
        // Compares enum names as strings, so only these two modes are skipped here.
        if (gm.equals("CREATIVE") || gm.equals("SPECTATOR")) return;

        evaluate(p, from, to);
    }

    private void evaluate(Player p, Location from, Location to) {
        if (from == null || to == null) return;
        // Must come before distance(), because Bukkit's Location.distance throws when the two
        // locations are in different worlds.
        if (!from.getWorld().equals(to.getWorld())) {
            // World change is always exempt
            lastLoc.put(p.getUniqueId(), to);
            return;
        }

        double dist = from.distance(to);
        // With the default of 32, a 40-block move flags at once and a 30-block move zeroes the
        // count.
        if (dist > MAX_TP_DIST) {
            int v = vl.merge(p.getUniqueId(), 1, Integer::sum);
            if (v >= 1) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.TELEPORT,
                        "moved " + String.format("%.1f", dist) + " blocks in 1 tick (vl=" + v + ")");
            }
        } else {
            vl.put(p.getUniqueId(), 0);
        }
        lastLoc.put(p.getUniqueId(), to);
    }

    /** Exempt the player when they throw a pearl */
    public void onProjectileLaunch(ProjectileLaunchEvent e) {
        if (e.getEntity() instanceof EnderPearl pearl) {
            if (pearl.getShooter() instanceof Player p) {
                exempt(p, ENDER_PEARL_EXEMPT_MS);
            }
        }
    }

    private boolean isExempt(Player p) {
        Long until = exemptUntil.get(p.getUniqueId());
        if (until == null) return false;
        // An expired entry is removed on the first check after it ends, so the map does not keep
        // stale windows.
        if (System.currentTimeMillis() > until) {
            exemptUntil.remove(p.getUniqueId());
            return false;
        }
        return true;
    }

    public void reset(UUID id) {
        exemptUntil.remove(id);
        lastLoc.remove(id);
        vl.remove(id);
    }
}
