/*
 * Runs per-player combat checks and reports suspicious results through the plugin's flag manager.
 * onAttack handles one melee hit and runs four checks on it in order: click rate, attack interval,
 * reach, then view angle. onShoot handles one fired projectile and checks the time since the
 * previous shot and how far the projectile's flight is from the nearest entity the shooter is
 * looking at. Every counter and timestamp lives in concurrent maps keyed by player UUID, and reset
 * clears all of them for one player.
 */
package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class CombatChecks {

    private final PelbeRia plugin;

    // ── state ────────────────────────────────────────────────────────────
    private final ConcurrentHashMap<UUID, Integer>              killAuraViolations  = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>              bowAimbotViolations = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>              reachViolations     = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>              criticalsViolations = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>              autoClickerViolations = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long>                 lastAttackMs        = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long>                 lastShootMs         = new ConcurrentHashMap<>();
    /**
     * Holds, for each player, the times of their melee hits within the last second.
     */
    private final ConcurrentHashMap<UUID, CopyOnWriteArrayList<Long>> clickTimestamps = new ConcurrentHashMap<>();

    /**
     * These three limits are read once in the constructor, so later config edits take effect only
     * for a new instance.
     */
    private final double KILLAURA_MAX_ANGLE_DEG;
    private final double BOWAIMBOT_MAX_ANGLE_DEG;
    private final long   ATTACK_CPS_WINDOW_MS;

    public CombatChecks(PelbeRia plugin) {
        this.plugin = plugin;
        this.KILLAURA_MAX_ANGLE_DEG  = plugin.getConfig().getDouble("checks.killaura.max-angle-deg", 60);
        this.BOWAIMBOT_MAX_ANGLE_DEG = plugin.getConfig().getDouble("checks.bowaimbot.max-angle-deg", 25);
        this.ATTACK_CPS_WINDOW_MS    = plugin.getConfig().getLong("checks.killaura.cps-window-ms", 90);
    }

    // ── called when a player damages a living entity ─────────────────────
    public void onAttack(EntityDamageByEntityEvent e) {
        // Only a player's direct melee hit on a living entity goes on; other damage causes, such
        // as projectiles, are ignored.
        if (!(e.getDamager() instanceof Player p)) return;
        if (!(e.getEntity() instanceof LivingEntity target)) return;
        if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;

        UUID id  = p.getUniqueId();
        long now = System.currentTimeMillis();

        // record click for auto-clicker check
        CopyOnWriteArrayList<Long> clicks = clickTimestamps.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        // The new hit is added before pruning, so the size is the number of hits in the last
        // 1000ms including this one; 21 hits inside one second give a size of 21, which is over
        // the limit.
        clicks.add(now);
        clicks.removeIf(t -> now - t > 1_000);

        // ── Auto-Clicker: >20 CPS ─────────────────────────────────────────
        if (clicks.size() > 20) {
            // The counter grows with each consecutive hit over the limit and flags from the third;
            // one hit at or under the limit sets it back to 0.
            int v = autoClickerViolations.merge(id, 1, Integer::sum);
            if (v >= 3) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.AUTO_CLICKER,
                        clicks.size() + " cps (vl=" + v + ")");
            }
        } else {
            autoClickerViolations.put(id, 0);
        }

        // ── KillAura: attack interval below the configured window ─────────
        Long last = lastAttackMs.get(id);
        // The first hit has no earlier time and never flags. With the default 90ms window, hits at
        // 1000 and 1050 flag an interval of 50ms at once, with no counter.
        if (last != null && now - last < ATTACK_CPS_WINDOW_MS) {
            plugin.getFlagManager().flag(p, FlagManager.CheckType.KILL_AURA,
                    "attack interval " + (now - last) + "ms (< " + ATTACK_CPS_WINDOW_MS + "ms)");
        }
        // Stored after the comparison, so each hit is measured against the one before it.
        lastAttackMs.put(id, now);

        // ── Reach check (3.5+ blocks) ─────────────────────────────────────
        // Measured from the attacker's eye to the nearest point of the target's hitbox, so a
        // large mob hit near its body is in range.
        Vector      eyeVec   = p.getEyeLocation().toVector();
        // Clamping each eye coordinate into the box gives the box's nearest point. For a box
        // spanning x 0 to 1 and an eye at x 3, the result is 1, a gap of 2 on that axis; an eye
        // inside the box measures 0.
        BoundingBox box      = target.getBoundingBox();
        double      reach    = eyeVec.distance(
                Vector.getMaximum(box.getMin(), Vector.getMinimum(box.getMax(), eyeVec)));
        double      maxReach = 3.5;
        if (reach > maxReach) {
            int v = reachViolations.merge(id, 1, Integer::sum);
            if (v >= 3) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.REACH,
                        String.format("%.2f", reach) + " blocks (vl=" + v + ")");
            }
        } else {
            reachViolations.put(id, 0);
        }

        // ── Angle check: hitting outside normal FOV ───────────────────────
        Location eye    = p.getEyeLocation();
        Vector   toTarget = target.getEyeLocation().toVector().subtract(eye.toVector());
        // When the two eye points nearly coincide the angle can't be computed, and returning here
        // skips only the angle check, because the checks above have already run.
        if (toTarget.lengthSquared() < 0.0001) return;

        Vector   facing = eye.getDirection();
        // Rounding can push the cosine slightly past ±1, where acos would give NaN, hence the
        // clamp. A cosine of 0.5 gives 60°, which is not above the default limit, so the counter
        // resets.
        double   dot    = facing.dot(toTarget) / (facing.length() * toTarget.length());
        double   angleDeg = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot))));

        if (angleDeg > KILLAURA_MAX_ANGLE_DEG) {
            // Flags on every off-angle hit; the counter only appears in the message.
            int v = killAuraViolations.merge(id, 1, Integer::sum);
            plugin.getFlagManager().flag(p, FlagManager.CheckType.KILL_AURA,
                    String.format("%.1f", angleDeg) + "\u00b0 off-target (vl=" + v + ")");
        } else {
            killAuraViolations.put(id, 0);
        }
    }

    // ── called when player fires a projectile ─────────────────────────────
    public boolean onShoot(Player shooter, Entity projectile) {
        UUID id  = shooter.getUniqueId();
        long now = System.currentTimeMillis();

        // ── Bow-Aimbot: rapid fire ────────────────────────────────────────
        Long last = lastShootMs.get(id);
        // The projectiles of one multishot volley are shot in the same millisecond and don't count.
        if (last != null && now != last && now - last < 200) {
            plugin.getFlagManager().flag(shooter, FlagManager.CheckType.BOW_AIMBOT,
                    "rapid bow fire (" + (now - last) + "ms between shots)");
        }
        lastShootMs.put(id, now);

        // ── Trajectory: is the arrow far off the entity being looked at? ──
        LivingEntity aimTarget = findLookTarget(shooter, 60);
        // With no target in view, the trajectory check is skipped and the counter is left
        // unchanged.
        if (aimTarget == null) return false;

        Vector arrowDir  = projectile.getVelocity().clone().normalize();
        Vector toTarget  = aimTarget.getEyeLocation().toVector().subtract(shooter.getEyeLocation().toVector());
        // Targets less than one block away are skipped, since a tiny offset there would swing the
        // angle widely.
        if (toTarget.lengthSquared() < 1.0) return false;
        toTarget.normalize();

        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them.
        double dot      = arrowDir.dot(toTarget);
        double angleDeg = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot))));

        if (angleDeg > BOWAIMBOT_MAX_ANGLE_DEG) {
            int v = bowAimbotViolations.merge(id, 1, Integer::sum);
            plugin.getFlagManager().flag(shooter, FlagManager.CheckType.BOW_AIMBOT,
                    String.format("%.1f", angleDeg) + "\u00b0 off-target (vl=" + v + ")");
            // Returns true only from the second consecutive off-target shot; any shot within the
            // limit resets the count.
            return v >= 2;
        } else {
            bowAimbotViolations.put(id, 0);
        }
        return false;
    }

    // ── find entity player is roughly looking at within maxDist ──────────
    private LivingEntity findLookTarget(Player p, double maxDist) {
        Vector   origin    = p.getEyeLocation().toVector();
        Vector   dir       = p.getEyeLocation().getDirection();
        LivingEntity best  = null;
        double   bestScore = Double.MAX_VALUE;

        // The nearby-entity search covers a cube, and the distance test below trims it to a sphere
        // of radius maxDist.
        for (Entity e : p.getNearbyEntities(maxDist, maxDist, maxDist)) {
            if (!(e instanceof LivingEntity le) || e.equals(p)) continue;
            Vector to   = le.getEyeLocation().toVector().subtract(origin);
            double dist = to.length();
            if (dist > maxDist || dist < 0.5) continue;

            // how directly does the player look at this entity
            double cos = to.dot(dir) / dist; // cosine of angle between dir and direction-to-entity
            if (cos > 0.97 && dist < bestScore) { // within ~14°
                bestScore = dist;
                best      = le;
            }
        }
        return best;
    }

    /**
     * Removes every map entry for the player, so the next event starts with no history or counts.
     */
    public void reset(UUID id) {
        killAuraViolations.remove(id);
        bowAimbotViolations.remove(id);
        reachViolations.remove(id);
        criticalsViolations.remove(id);
        autoClickerViolations.remove(id);
        lastAttackMs.remove(id);
        lastShootMs.remove(id);
        clickTimestamps.remove(id);
    }
}
