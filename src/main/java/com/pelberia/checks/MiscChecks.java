/*
 * Detects several kinds of suspicious player behaviour from event callbacks: consuming items under
 * a second apart, firing bows under 200 ms apart, out-of-range pitch, and implausible vertical or
 * horizontal movement of a ridden vehicle or entity. Each check keeps a per-player violation
 * counter in its own concurrent map keyed by UUID. Once a counter reaches its threshold, the check
 * reports through the plugin's flag manager. Movement counters drop to zero on any normal reading,
 * so they need consecutive violations. The eat and bow counters only grow until reset removes all
 * state for that player.
 */
package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;

/**
 * Misc checks — FastEat, FastBow, IllegalPitch, VehicleFly, VehicleSpeed, EntitySpeed.
 */
public class MiscChecks {

    /**
     * Gives every check access to the flag manager that receives reports.
     */
    private final PelbeRia plugin;

    /**
     * Last consume or eat-start time per player in epoch milliseconds, used as the reference point
     * for the next consume.
     */
    private final ConcurrentHashMap<UUID, Long>    lastEatMs      = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long>    lastShootMs    = new ConcurrentHashMap<>();
    /**
     * Violation counters: the eat and bow ones are only ever incremented here, while the pitch,
     * vehicle and entity ones are set back to zero by a normal reading.
     */
    private final ConcurrentHashMap<UUID, Integer> fastEatVL      = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> fastBowVL      = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> illegalPitchVL = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> vehicleFlyVL      = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> vehicleSpeedVL    = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> entitySpeedVL     = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> freecamVL         = new ConcurrentHashMap<>();

    public MiscChecks(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ── FastEat ───────────────────────────────────────────────────────────

    public void onConsume(PlayerItemConsumeEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();

        Long last = lastEatMs.get(id);
        // The gap is measured from whichever came last, a previous consume or an eat start, so an
        // eat start at 0 ms followed by a consume at 600 ms counts as fast.
        if (last != null && now - last < 1000L) {
            int v = fastEatVL.merge(id, 1, Integer::sum);
            // The first fast consume only raises the counter, and from the second onward every
            // fast consume flags because the counter is never lowered here.
            if (v >= 2) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.FAST_EAT,
                        "ate in " + (now - last) + "ms (vl=" + v + ")");
            }
        }
        // Recorded whether or not the consume was fast, so each consume is measured only against
        // the one before it.
        lastEatMs.put(id, now);
    }

    /** Called when player starts eating — records the eat start time */
    public void onEatStart(Player p) {
        lastEatMs.put(p.getUniqueId(), System.currentTimeMillis());
    }

    // ── FastBow ───────────────────────────────────────────────────────────

    public void onShootBow(EntityShootBowEvent e) {
        // EntityShootBowEvent covers Player, Skeleton, WitherSkeleton, etc.
        // We only check Players here.
        if (!(e.getEntity() instanceof Player p)) return;

        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();

        Long last = lastShootMs.get(id);
        // Shots less than 200 ms apart count, e.g. 150 ms after the last one. The projectiles of
        // one multishot volley are shot in the same millisecond and count as one shot.
        if (last != null && now != last && now - last < 200L) {
            int v = fastBowVL.merge(id, 1, Integer::sum);
            // The third and every later fast shot flag, since nothing here lowers the counter.
            if (v >= 3) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.FAST_BOW,
                        "fired bow " + (now - last) + "ms after last (vl=" + v + ")");
            }
        }
        lastShootMs.put(id, now);
    }

    // ── IllegalPitch ──────────────────────────────────────────────────────

    public void onMove(Player p, Location from, Location to) {
        float pitch = to.getPitch();
        UUID id = p.getUniqueId();

        // Pitch outside [-90, 90] = illegal (should be impossible client-side)
        if (pitch < -90.01f || pitch > 90.01f) {
            int v = illegalPitchVL.merge(id, 1, Integer::sum);
            // A single out-of-range move is enough to flag.
            if (v >= 1) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.ILLEGAL_PITCH,
                        "pitch=" + pitch + " (vl=" + v + ")");
            }
        } else {
            // Any in-range move clears the counter.
            illegalPitchVL.put(id, 0);
        }
    }

    // ── VehicleFly / VehicleSpeed ─────────────────────────────────────────

    public void onVehicleMove(VehicleMoveEvent e) {
        // Vehicles with nobody aboard are ignored before any work is done.
        if (e.getVehicle().getPassengers().isEmpty()) return;

        // Check every player riding this vehicle
        for (Entity passenger : e.getVehicle().getPassengers()) {
            // Non-player passengers are skipped, and each player rider gets their own counters
            // from the same vehicle move.
            if (!(passenger instanceof Player p)) continue;

            UUID id = p.getUniqueId();
            Location from = e.getFrom();
            Location to   = e.getTo();
            if (from == null || to == null) return;

            // Only upward motion counts toward the fly check. A drop of any size makes dy negative
            // and resets the counter.
            double dy = to.getY() - from.getY();

            // VehicleFly: vehicle rising more than a block while not on ground
            if (dy > 1.0 && !e.getVehicle().isOnGround()) {
                int v = vehicleFlyVL.merge(id, 1, Integer::sum);
                // Five consecutive qualifying moves are needed, because any other move resets the
                // counter to zero in the else branch.
                if (v >= 5) {
                    plugin.getFlagManager().flag(p, FlagManager.CheckType.VEHICLE_FLY,
                            "vehicle dy=" + String.format("%.3f", dy) + " (vl=" + v + ")");
                }
            } else {
                vehicleFlyVL.put(id, 0);
            }

            // VehicleSpeed: horizontal speed too fast
            double dx = to.getX() - from.getX();
            double dz = to.getZ() - from.getZ();
            // Straight-line horizontal distance of this one vehicle move. For example, dx 3 and dz
            // 4 give 5.0, which exceeds 4.5 and counts.
            double hSpeed = Math.sqrt(dx * dx + dz * dz);

            if (hSpeed > 4.5) {
                int v = vehicleSpeedVL.merge(id, 1, Integer::sum);
                if (v >= 5) {
                    plugin.getFlagManager().flag(p, FlagManager.CheckType.VEHICLE_SPEED,
                            "vehicle speed " + String.format("%.3f", hSpeed) + " (vl=" + v + ")");
                }
            } else {
                vehicleSpeedVL.put(id, 0);
            }
        }
    }

    // ── EntitySpeed ───────────────────────────────────────────────────────

    /**
     * EntitySpeed: player moving too fast while riding an entity (horse/pig).
     */
    public void onEntityMove(Player rider, Location from, Location to) {
        UUID id = rider.getUniqueId();
        // Comparing coordinates across worlds would be meaningless, so moves that change world are
        // ignored.
        if (from == null || to == null || !from.getWorld().equals(to.getWorld())) return;

        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        double hSpeed = Math.sqrt(dx * dx + dz * dz);

        // For example, dx 1.2 and dz 0.9 give 1.5, which does not exceed the limit and resets the
        // counter.
        if (hSpeed > 1.5) {
            int v = entitySpeedVL.merge(id, 1, Integer::sum);
            if (v >= 5) {
                plugin.getFlagManager().flag(rider, FlagManager.CheckType.ENTITY_SPEED,
                        "entity speed " + String.format("%.3f", hSpeed) + " (vl=" + v + ")");
            }
        } else {
            entitySpeedVL.put(id, 0);
        }
    }

    public void onMove(Player p, PlayerMoveEvent e) {}

    // ── Reset ─────────────────────────────────────────────────────────────

    public void reset(UUID id) {
        // Removes every per-player map entry, so a player starts fresh with no timing reference
        // and zeroed counters.
        lastEatMs.remove(id);    lastShootMs.remove(id);
        fastEatVL.remove(id);    fastBowVL.remove(id);
        illegalPitchVL.remove(id); vehicleFlyVL.remove(id);
        vehicleSpeedVL.remove(id); entitySpeedVL.remove(id);
        freecamVL.remove(id);
    }
}
