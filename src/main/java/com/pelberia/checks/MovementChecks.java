package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager.CheckType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * ─────────────────────────────────────────────────────────────────────────────
 *  MovementChecks
 * ─────────────────────────────────────────────────────────────────────────────
 *
 *  FLY      — Motion physics / ground-state validation
 *  SPIDER   — Wall-climb detection using vertical velocity streaks
 *  SCAFFOLD — Bridging pattern detection (place below while looking forward)
 *  NO_FALL  — Cancelled fall damage
 *  plus SPEED, HIGH_JUMP, LONG_JUMP, STEP, JESUS, GLIDE, LIQUID_SPEED,
 *  LADDER_SPEED and WEB_SPEED.
 *
 *  Vertical motion is derived from the position delta of each move event.
 *  The FLY prediction uses gravity -0.08 blocks/tick² and air drag ×0.98 per tick.
 */
public class MovementChecks {

    /**
     * Every per-player map below keeps its UUID entry until reset removes it.
     */
    private final PelbeRia plugin;

    // ── Per-player state ──────────────────────────────────────────────────────

    /** How many consecutive ticks the player has been airborne */
    private final ConcurrentHashMap<UUID, Integer>  airTicks          = new ConcurrentHashMap<>();

    /** How many consecutive ticks the player has been grounded */
    private final ConcurrentHashMap<UUID, Integer>  groundTicks        = new ConcurrentHashMap<>();

    /** Last Y position — for computing vertical delta */
    private final ConcurrentHashMap<UUID, Double>   lastY              = new ConcurrentHashMap<>();

    /** Last computed Y velocity (dY per tick) */
    private final ConcurrentHashMap<UUID, Double>   lastVDY            = new ConcurrentHashMap<>();

    /** Timestamp of the last jump — filters spider false flags around jumps */
    private final ConcurrentHashMap<UUID, Long>     lastJumpMs         = new ConcurrentHashMap<>();

    // FLY
    private final ConcurrentHashMap<UUID, Integer>  flyVL               = new ConcurrentHashMap<>();

    // SPIDER
    private final ConcurrentHashMap<UUID, Integer>  spiderVL           = new ConcurrentHashMap<>();

    // SCAFFOLD
    private final ConcurrentHashMap<UUID, Integer>  scaffoldVL         = new ConcurrentHashMap<>();

    // NO_FALL
    private final ConcurrentHashMap<UUID, Integer>  noFallVL           = new ConcurrentHashMap<>();
    /** Rolling 10-tick vertical velocity history for trend-based checks */
    private final ConcurrentHashMap<UUID, Deque<Double>> yHistory      = new ConcurrentHashMap<>();
    /** Highest Y reached in the current airborne sequence */
    private final ConcurrentHashMap<UUID, Double>   airPeakY           = new ConcurrentHashMap<>();

    // SPEED
    private final ConcurrentHashMap<UUID, Integer>  speedVL            = new ConcurrentHashMap<>();
    /**
     * Rolling 30-tick window of horizontal speeds per player.
     */
    private final ConcurrentHashMap<UUID, ArrayDeque<Double>> speedHistory = new ConcurrentHashMap<>();
    private static final int SPEED_WINDOW = 30; // 1.5 seconds at 20 TPS

    // HIGH_JUMP
    private final ConcurrentHashMap<UUID, Integer>  highJumpVL         = new ConcurrentHashMap<>();

    // LONG_JUMP
    private final ConcurrentHashMap<UUID, Integer>  longJumpVL         = new ConcurrentHashMap<>();

    // STEP
    private final ConcurrentHashMap<UUID, Integer>  stepVL             = new ConcurrentHashMap<>();

    // JESUS
    private final ConcurrentHashMap<UUID, Integer>  jesusVL            = new ConcurrentHashMap<>();

    // GLIDE
    private final ConcurrentHashMap<UUID, Integer>  glideVL            = new ConcurrentHashMap<>();

    // LIQUID_SPEED
    private final ConcurrentHashMap<UUID, Integer>  liquidSpdVL        = new ConcurrentHashMap<>();

    // LADDER_SPEED
    private final ConcurrentHashMap<UUID, Integer>  ladderSpdVL        = new ConcurrentHashMap<>();

    // WEB_SPEED
    private final ConcurrentHashMap<UUID, Integer>  webSpdVL           = new ConcurrentHashMap<>();

    public MovementChecks(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  ENTRY POINT — called once per PlayerMoveEvent
    // ══════════════════════════════════════════════════════════════════════════

    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (e.getTo() == null) return;

        // Skip creative, spectator, and flight-enabled players
        if (p.isFlying() || p.getAllowFlight()) return;
        if (isExemptGamemode(p)) return;
        if (isInVehicle(p)) return;

        UUID   id   = p.getUniqueId();
        Location from = e.getFrom();
        Location to   = e.getTo();

        // Water and lava count as ground here, so being in liquid keeps airTicks at 0.
        boolean onGround = isStrictOnGround(p, to);

        // ── Update tick counters ──────────────────────────────────────────────
        int at = airTicks.getOrDefault(id, 0);
        int gt = groundTicks.getOrDefault(id, 0);

        if (onGround) {
            at = 0;
            gt = Math.min(gt + 1, 20);
        } else {
            // airTicks is capped at 200 and groundTicks at 20. Every threshold read from airTicks
            // (at most 80) stays below the cap.
            at = Math.min(at + 1, 200); // cap so it never overflows
            gt = 0;
        }
        airTicks.put(id, at);
        groundTicks.put(id, gt);

        // ── Compute vertical velocity from position delta ─────────────────────
        double dy = to.getY() - from.getY();
        // put returns the previous dy, or null on this player's first recorded move. That value
        // becomes prevDY for checkFly and checkGlide.
        Double prevDY = lastVDY.put(id, dy);
        lastY.put(id, to.getY());

        // Maintain 10-tick rolling history
        Deque<Double> hist = yHistory.computeIfAbsent(id, k -> new ArrayDeque<>());
        hist.addLast(dy);
        while (hist.size() > 10) hist.removeFirst();

        // ── Check for exempt environment ──────────────────────────────────────
        if (isExemptEnvironment(p, to)) {
            // Water and climbables are exempt environments, so the swim and climb speed checks
            // run here with NoFall; the other checks are skipped.
            checkLiquidSpeed(p, id, from, to);
            checkLadderSpeed(p, id, dy, to);
            checkNoFall(p, id, to);
            // Tick counters, lastVDY and the history are already updated at this point, so exempt
            // ticks still feed them.
            return;
        }

        // ── Run all checks ────────────────────────────────────────────────────
        checkFly(p, id, dy, prevDY, at, gt, to);
        checkSpider(p, id, dy, hist, to);
        checkSpeed(p, id, from, to);
        checkHighJump(p, id, dy, at);
        checkLongJump(p, id, from, to);
        checkStep(p, id, dy, at, to);
        checkJesus(p, id, to);
        checkGlide(p, id, dy, prevDY, at);
        checkWebSpeed(p, id, from, to);
        checkNoFall(p, id, to);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  FLY
    // ══════════════════════════════════════════════════════════════════════════

    private void checkFly(Player p, UUID id,
                          double dy, Double prevDY, int at, int gt, Location to) {
        // Fly checks start on the sixth airborne tick. Anything shorter, including the first ticks
        // of a normal jump, clears flyVL and the stored peak.
        if (at < 6) {
            // Grounded — clear accumulated VL and reset peak
            flyVL.put(id, 0);
            airPeakY.remove(id);
            return;
        }

        // Track the highest Y in this airborne sequence
        double curY = to.getY();
        Double peak = airPeakY.get(id);
        if (peak == null || curY > peak) {
            airPeakY.put(id, curY);
            peak = curY;
        }

        // Check A: Hovering — consecutive airborne ticks with near-zero Y change
        if (Math.abs(dy) < 0.05 && at > 12) {
            // Checks A, B and C share flyVL, so hover, ascent and prediction ticks all add toward
            // the same threshold.
            int v = flyVL.merge(id, 1, Integer::sum);
            if (v >= 5) {
                plugin.getFlagManager().flag(p, CheckType.FLY,
                        "hover mid-air (dy=" + String.format("%.4f", dy) + ", air=" + at + ", vl=" + v + ")");
                rubberbandDown(p);
            }
            // Like Check C, a counted tick returns, so the clean-tick decay below can't undo it.
            return;
        }

        // Check B: Sustained ascent without a jump impulse
        if (dy > 0.05 && at > 15) {
            int v = flyVL.merge(id, 1, Integer::sum);
            if (v >= 5) {
                plugin.getFlagManager().flag(p, CheckType.FLY,
                        "ascending mid-air (dy=" + String.format("%.3f", dy)
                        + ", air=" + at + ", vl=" + v + ")");
                rubberbandDown(p);
            }
            return;
        }

        // Check C: Motion prediction — compare actual dy vs predicted from last tick
        // Predicted dy = (prevDY - gravity) * drag
        if (prevDY != null && at >= 8) {
            // Example: prevDY 0.42 gives predicted (0.42 - 0.08) * 0.98 = 0.3332. An actual dy of
            // 0.55 then differs by 0.2168 and counts.
            double predicted = (prevDY - 0.08) * 0.98;
            double diff = dy - predicted;
            // Large diff in mid-air = force not matching vanilla physics
            // Only triggers when not clearly descending (dy > -0.05)
            if (Math.abs(diff) > 0.20 && dy > -0.05) {
                int v = flyVL.merge(id, 1, Integer::sum);
                // Single tick of high diff is too many FPs from lag/micro-movements
                // Require several mismatching ticks
                if (v >= 6) {
                    plugin.getFlagManager().flag(p, CheckType.FLY,
                            "motion prediction off by " + String.format("%.3f", diff)
                            + " (predicted=" + String.format("%.3f", predicted)
                            + ", actual=" + String.format("%.3f", dy)
                            + ", vl=" + v + ")");
                    rubberbandDown(p);
                }
                // A mismatch returns even while below the threshold, so on that tick Check D and
                // the clean-tick decay are both skipped.
                return;
            }
        }

        // Check D: Long airtime + small total drop from peak
        if (at > 80 && (peak - curY) < 1.5) {
            // This adds 2 per tick, so from an empty counter it reaches 6 on its third consecutive
            // tick. The air > 80 condition is about 4 seconds at 20 TPS.
            int v = flyVL.merge(id, 2, Integer::sum);
            if (v >= 6) {
                plugin.getFlagManager().flag(p, CheckType.FLY,
                        "sustained altitude (air=" + at + ", peak-drop="
                        + String.format("%.2f", peak - curY) + ", vl=" + v + ")");
                rubberbandDown(p);
            }
            return;
        }

        // Clean tick → slow VL decay
        if (flyVL.getOrDefault(id, 0) > 0)
            flyVL.merge(id, -1, Integer::sum);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  SPIDER
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Detects wall-climbing via sustained low positive Y velocity.
     *
     * Legitimate wall-jump:
     *   dY: +0.42 → +0.3 → +0.1 → 0 (fast transition, streak ~1-3 ticks)
     *
     * Spider:
     *   dY: +0.1 → +0.1 → +0.1 → +0.1 → +0.1 (sustained 5+ ticks)
     *
     * We also verify the player is against a wall.
     */
    private void checkSpider(Player p, UUID id, double dy, Deque<Double> hist, Location to) {
        if (!isAgainstWall(p, to)) {
            spiderVL.put(id, 0);
            return;
        }

        if (hist.size() < 5) return; // need enough history

        // Count consecutive ticks with small positive velocity
        int smallPosStreak = 0;
        // The streak is counted from the oldest sample forward and ends at the first value outside
        // 0.08 to 0.30. With 10 samples it reaches 5 only when the five oldest all fall in that
        // band.
        for (double v : hist) {
            if (v >= 0.08 && v <= 0.30) smallPosStreak++;
            else break;
        }

        Double oldest = hist.peekFirst();
        Double newest = hist.peekLast();

        // Reset VL when a real jump is detected in the velocity history
        if (oldest != null && newest != null && oldest >= 0.35 && newest < oldest) {
            spiderVL.put(id, 0);
            lastJumpMs.put(id, System.currentTimeMillis());
            return;
        }

        // Reset VL within 600ms of a jump — covers wall-jump deceleration arc
        Long lastJump = lastJumpMs.get(id);
        if (lastJump != null && System.currentTimeMillis() - lastJump < 600) {
            spiderVL.put(id, 0);
            return;
        }

        // Must have sustained wall-climb pattern for 5+ consecutive ticks
        if (smallPosStreak >= 5) {
            int v = spiderVL.merge(id, 1, Integer::sum);
            // Two qualifying ticks flag. Each flagged tick forces the vertical velocity to -0.5
            // and keeps the horizontal part.
            if (v >= 2) {
                plugin.getFlagManager().flag(p, CheckType.SPIDER,
                        "steady wall climb (streak=" + smallPosStreak
                        + ", dy=" + String.format("%.3f", dy) + ", vl=" + v + ")");
                p.setVelocity(new Vector(
                        p.getVelocity().getX(), -0.5, p.getVelocity().getZ()));
            }
        } else if (spiderVL.getOrDefault(id, 0) > 0) {
            spiderVL.merge(id, -1, Integer::sum);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  SPEED (ground)
    // ══════════════════════════════════════════════════════════════════════════

    private void checkSpeed(Player p, UUID id, Location from, Location to) {
        if (!from.getWorld().equals(to.getWorld())) return;

        // ── Grace period: 2+ ticks airborne ──────────────────────────────────
        // Airborne movement has different physics — ground checks don't apply.
        if (airTicks.getOrDefault(id, 0) > 2) {
            speedHistory.remove(id);
            return;
        }

        double dx      = to.getX() - from.getX();
        double dz      = to.getZ() - from.getZ();
        double hSpeed  = Math.sqrt(dx * dx + dz * dz);

        // ── Hard cap: raw horizontal speed per tick ───────────────────────────
        double hardCap = 0.72;

        // Amplifier is zero-based: Speed II (amplifier 1) adds 0.2, giving a hard cap of 0.92.
        for (PotionEffect eff : p.getActivePotionEffects()) {
            if (eff.getType().equals(PotionEffectType.SPEED))
                hardCap += 0.1 * (eff.getAmplifier() + 1);
        }

        Block feet = to.clone().subtract(0, 0.5, 0).getBlock();
        if (feet.getType() == Material.SOUL_SAND || feet.getType() == Material.SOUL_SOIL) {
            var boots = p.getInventory().getBoots();
            if (boots != null && boots.hasItemMeta()) {
                int ss = boots.getEnchantmentLevel(Enchantment.SOUL_SPEED);
                hardCap += 0.05 * ss;
            }
        }
        if (feet.getType() == Material.ICE)        hardCap += 0.20;
        if (feet.getType() == Material.PACKED_ICE)  hardCap += 0.30;
        if (feet.getType() == Material.BLUE_ICE)   hardCap += 0.40;

        // Hard cap breach: single-tick spike, flagged without rubberbanding
        if (hSpeed > hardCap) {
            // A breach adds 2 and leaves the window untouched, so three breaches with no decay
            // between them flag (2, 4, 6).
            int v = speedVL.merge(id, 2, Integer::sum);
            if (v >= 5) {
                plugin.getFlagManager().flag(p, CheckType.SPEED,
                        "hard cap breach: " + String.format("%.3f", hSpeed)
                        + " (cap=" + String.format("%.3f", hardCap) + ", vl=" + v + ")");
            }
            // Don't add to history — hard breach is a spike, not sustained
            return;
        }

        // ── Rolling average window — sustained over-speed detection ───────────
        // We only flag when the rolling average sits above the sustained cap.
        if (hSpeed > 0.05) { // ignore idle ticks
            // Any tick at or below 0.05 drops the whole window. The sustained check therefore
            // needs 30 consecutive moving ground ticks, 1.5 s at 20 TPS.
            ArrayDeque<Double> hist = speedHistory.computeIfAbsent(id, k -> new ArrayDeque<>());
            hist.addLast(hSpeed);
            while (hist.size() > SPEED_WINDOW) hist.pollFirst();
        } else {
            // Player stopped — reset window so movement after stopping isn't polluted
            // by old high-speed samples
            speedHistory.remove(id);
        }

        ArrayDeque<Double> hist = speedHistory.get(id);
        if (hist == null || hist.size() < SPEED_WINDOW) {
            // Not enough samples yet — just decay already-high VL, don't punish
            if (speedVL.getOrDefault(id, 0) > 0) speedVL.merge(id, -1, Integer::sum);
            return;
        }

        // Compute rolling average
        double sum = 0;
        for (double s : hist) sum += s;
        double avg = sum / hist.size();

        // Sustained cap: tighter than hard cap
        double sustainedCap = 0.331;
        for (PotionEffect eff : p.getActivePotionEffects())
            if (eff.getType().equals(PotionEffectType.SPEED))
                sustainedCap += 0.06 * (eff.getAmplifier() + 1);
        if (feet.getType() == Material.ICE)        sustainedCap += 0.10;
        if (feet.getType() == Material.PACKED_ICE)  sustainedCap += 0.15;
        if (feet.getType() == Material.BLUE_ICE)   sustainedCap += 0.20;
        // Non-sprinting players should NEVER exceed sustained walk cap
        if (!p.isSprinting()) {
            // This replaces the sprint cap entirely, so the ice bonuses above are not part of the
            // walking cap. Example: Speed II while walking gives 0.266 + 0.12 = 0.386.
            sustainedCap = 0.266; // walk cap, plus speed potion headroom below
            for (PotionEffect eff : p.getActivePotionEffects())
                if (eff.getType().equals(PotionEffectType.SPEED))
                    sustainedCap += 0.06 * (eff.getAmplifier() + 1);
        }

        if (avg > sustainedCap) {
            int v = speedVL.merge(id, 1, Integer::sum);
            if (v >= 10) {
                plugin.getFlagManager().flag(p, CheckType.SPEED,
                        "sustained over-speed: avg " + String.format("%.3f", avg)
                        + " over " + hist.size() + " ticks"
                        + " (cap=" + String.format("%.3f", sustainedCap)
                        + ", sprinting=" + p.isSprinting() + ", vl=" + v + ")");
                // Flagging drops VL to 5, so the next flag needs five more over-cap ticks.
                speedVL.put(id, 5);
            }
        } else {
            // Average is within cap — slow decay
            if (speedVL.getOrDefault(id, 0) > 0) speedVL.merge(id, -1, Integer::sum);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  HIGH_JUMP
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Checks the upward movement on the first airborne tick against a jump cap
     * of 0.47 (+0.1 per Jump Boost level) plus a 0.10 buffer.
     */
    private void checkHighJump(Player p, UUID id, double dy, int at) {
        // Only check on the first airborne tick (the jump impulse moment)
        if (at != 1) return;

        // Example: Jump Boost II (amplifier 1) gives a cap of 0.67, so dy must exceed 0.77. Any
        // jump at or under that resets the counter, so three over-cap jumps in a row are needed.
        double cap = 0.47;

        // Account for Jump Boost potion
        for (PotionEffect eff : p.getActivePotionEffects()) {
            if (eff.getType().equals(PotionEffectType.JUMP_BOOST))
                cap += 0.1 * (eff.getAmplifier() + 1);
        }

        // Flag if upward velocity is significantly above expected cap
        if (dy > cap + 0.10) {
            int v = highJumpVL.merge(id, 1, Integer::sum);
            if (v >= 3) {
                plugin.getFlagManager().flag(p, CheckType.HIGH_JUMP,
                        "jump impulse " + String.format("%.3f", dy)
                        + " (cap=" + String.format("%.3f", cap) + ", vl=" + v + ")");
            }
        } else {
            highJumpVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  LONG_JUMP
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Horizontal speed per tick, capped at 0.9 plus Speed potion and blue ice headroom.
     */
    private void checkLongJump(Player p, UUID id, Location from, Location to) {
        if (!from.getWorld().equals(to.getWorld())) return;

        double dx     = to.getX() - from.getX();
        double dz     = to.getZ() - from.getZ();
        double hSpeed = Math.sqrt(dx * dx + dz * dz);

        // This runs on ground and air ticks alike. Only blue ice adds headroom here, unlike the
        // ice cases in checkSpeed.
        double cap = 0.9;
        for (PotionEffect eff : p.getActivePotionEffects()) {
            if (eff.getType().equals(PotionEffectType.SPEED))
                cap += 0.1 * (eff.getAmplifier() + 1);
        }

        Block feet = to.clone().subtract(0, 0.5, 0).getBlock();
        if (feet.getType() == Material.BLUE_ICE) cap += 0.20;

        if (hSpeed > cap) {
            int v = longJumpVL.merge(id, 1, Integer::sum);
            if (v >= 4) {
                plugin.getFlagManager().flag(p, CheckType.LONG_JUMP,
                        "horizontal jump speed " + String.format("%.3f", hSpeed)
                        + " (cap=" + String.format("%.3f", cap) + ", vl=" + v + ")");
            }
        } else {
            longJumpVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  STEP
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * While grounded, a Y gain above 0.7 in one move is flagged unless the
     * block at the player's feet is a stair or slab.
     */
    private void checkStep(Player p, UUID id, double dy, int at, Location to) {
        // Only check while grounded
        if (at != 0) return; // at == 0 means we're grounded now

        // dy > 0.7 means we gained a large elevation
        if (dy <= 0.7) {
            stepVL.put(id, 0);
            return;
        }

        // Check if the block at their feet is a legitimate step shape
        Block feet = to.getBlock();
        Material m = feet.getType();
        // Matching is by material name, so every stair, slab and STEP material counts regardless
        // of wood or stone type.
        boolean isStepBlock = m.name().contains("STAIRS")
                || m.name().contains("SLAB")
                || m.name().contains("STEP");

        if (!isStepBlock) {
            int v = stepVL.merge(id, 1, Integer::sum);
            if (v >= 2) {
                plugin.getFlagManager().flag(p, CheckType.STEP,
                        "stepped up " + String.format("%.2f", dy)
                        + " blocks (vl=" + v + ")");
            }
        } else {
            stepVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  JESUS
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Player walking on water surface without Frost Walker boots.
     *
     * Check: the block 0.1 below the player's feet is water and the feet block
     * is air or water.
     */
    private void checkJesus(Player p, UUID id, Location to) {
        Block feet  = to.getBlock();
        // Sampling 0.1 below means a player whose feet sit exactly on the water's top surface
        // still finds water underneath.
        Block below = to.clone().add(0, -0.1, 0).getBlock();

        // Must be standing just at water surface level
        if (below.getType() != Material.WATER) {
            jesusVL.put(id, 0);
            return;
        }

        // Feet must be in air or water
        if (feet.getType() != Material.AIR && feet.getType() != Material.WATER) {
            jesusVL.put(id, 0);
            return;
        }

        // Check for Frost Walker
        boolean frostWalker = false;
        var boots = p.getInventory().getBoots();
        if (boots != null && boots.hasItemMeta()) {
            frostWalker = boots.getEnchantmentLevel(
                    Enchantment.FROST_WALKER) > 0;
        }
        if (frostWalker) {
            jesusVL.put(id, 0);
            return;
        }

        int v = jesusVL.merge(id, 1, Integer::sum);
        if (v >= 30) {
            plugin.getFlagManager().flag(p, CheckType.JESUS,
                    "sustained water-walk (vl=" + v + ")");
            jesusVL.put(id, 15); // drop counter, re-flag after 15 more ticks
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  GLIDE
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Catches a sudden stop in descent after long airtime: previous dy below -0.2
     * followed by a dy between -0.05 and +0.15.
     */
    private void checkGlide(Player p, UUID id, double dy, Double prevDY, int at) {
        if (at < 20) {
            // Too soon in airtime; gliding check starts after 20 ticks
            glideVL.put(id, 0);
            return;
        }
        // prevDY is null only before the first move recorded for this player.
        if (prevDY == null) { glideVL.put(id, 0); return; }

        // Player descended less than expected — not consistent with real falling
        if (prevDY < -0.2 && dy > -0.05 && dy < 0.15) {
            int v = glideVL.merge(id, 1, Integer::sum);
            if (v >= 5) {
                plugin.getFlagManager().flag(p, CheckType.GLIDE,
                        "slow fall dy=" + String.format("%.3f", dy)
                        + " (vl=" + v + ")");
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  LIQUID_SPEED
    // ══════════════════════════════════════════════════════════════════════════

    private void checkLiquidSpeed(Player p, UUID id, Location from, Location to) {
        Block feet = to.getBlock();
        if (feet.getType() != Material.WATER) {
            liquidSpdVL.put(id, 0);
            return;
        }

        // Skip players with Dolphins Grace — legitimate high horizontal speed
        if (p.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE)) {
            liquidSpdVL.put(id, 0);
            return;
        }

        double dx     = to.getX() - from.getX();
        double dz     = to.getZ() - from.getZ();
        double hSpeed = Math.sqrt(dx * dx + dz * dz);

        // Base swim speed cap
        double cap = 0.55;

        var boots = p.getInventory().getBoots();
        if (boots != null && boots.hasItemMeta()) {
            cap += 0.07 * boots.getEnchantmentLevel(
                    Enchantment.DEPTH_STRIDER);
        }

        if (hSpeed > cap) {
            int v = liquidSpdVL.merge(id, 1, Integer::sum);
            if (v >= 4) {
                plugin.getFlagManager().flag(p, CheckType.LIQUID_SPEED,
                        "swim speed " + String.format("%.3f", hSpeed)
                        + " (cap=" + String.format("%.3f", cap) + ", vl=" + v + ")");
            }
        } else {
            liquidSpdVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  LADDER_SPEED
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Anything climbing faster than 0.2 blocks/tick on ladder/vine/scaffolding is flagged.
     */
    private void checkLadderSpeed(Player p, UUID id, double dy, Location to) {
        Block feet  = to.getBlock();
        Material fm = feet.getType();

        boolean onClimbable = fm == Material.LADDER
                || fm == Material.VINE
                || fm == Material.SCAFFOLDING;

        if (!onClimbable) {
            ladderSpdVL.put(id, 0);
            return;
        }

        // Only flag upward climbing
        if (dy < 0) {
            ladderSpdVL.put(id, 0);
            return;
        }

        if (dy > 0.2) {
            int v = ladderSpdVL.merge(id, 1, Integer::sum);
            if (v >= 4) {
                plugin.getFlagManager().flag(p, CheckType.LADDER_SPEED,
                        "climb dy=" + String.format("%.3f", dy)
                        + " (vl=" + v + ")");
            }
        } else {
            ladderSpdVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  WEB_SPEED
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Anything moving > 0.15 blocks/tick horizontally inside a cobweb is suspicious.
     */
    private void checkWebSpeed(Player p, UUID id, Location from, Location to) {
        Block feet = to.getBlock();
        if (feet.getType() != Material.COBWEB) {
            webSpdVL.put(id, 0);
            return;
        }

        double dx     = to.getX() - from.getX();
        double dz     = to.getZ() - from.getZ();
        double hSpeed = Math.sqrt(dx * dx + dz * dz);

        if (hSpeed > 0.15) {
            int v = webSpdVL.merge(id, 1, Integer::sum);
            if (v >= 5) {
                plugin.getFlagManager().flag(p, CheckType.WEB_SPEED,
                        "web speed " + String.format("%.3f", hSpeed) + " (vl=" + v + ")");
            }
        } else {
            webSpdVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  SCAFFOLD
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Detects block-placing-under-feet while looking forward.
     *
     * Scaffold:
     *   - Placed block is up to 2 blocks below the player's feet
     *   - The block below the feet is air or the placed block
     *   - Player is NOT pitching sharply downward
     */
    public void onPlace(Player p, Block placed, Block against) {
        UUID id = p.getUniqueId();

        Location eye  = p.getEyeLocation();
        Location feet = p.getLocation();

        // Block is directly below feet
        boolean placedBelowFeet = placed.getY() < feet.getY()
                && placed.getY() >= feet.getY() - 2.0;

        // Block below feet is air or the block just placed
        boolean feetBlockAir = feet.getBlock()
                .getRelative(BlockFace.DOWN).getType().isAir()
                || feet.getBlock().getRelative(BlockFace.DOWN).equals(placed);

        // Player is NOT looking down steeply
        Vector dir = eye.getDirection();
        boolean lookingForward = dir.getY() > -0.4; // approx ~23 degrees down max

        if (placedBelowFeet && feetBlockAir && lookingForward) {
            // Any other placement clears this counter, so six qualifying placements in a row flag.
            int v = scaffoldVL.merge(id, 1, Integer::sum);
            if (v > 5) { // needing 6+ matching placements to flag
                plugin.getFlagManager().flag(p, CheckType.SCAFFOLD,
                        "tower/scaffold pattern (vl=" + v + ", block=" + placed.getType() + ")");
            }
        } else {
            scaffoldVL.put(id, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  NO_FALL
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Movement-based NoFall detection is disabled; only cancelled fall damage
     * is flagged (see onFallDamageCancelled).
     */
    public void checkNoFall(Player p, UUID id, Location to) {
        // Intentionally empty — see comment above.
    }

    public void onFallDamage(Player p, double rawDamage) {
        if (rawDamage < 2.0) return;
        // Cancelled fall damage is handled by onFallDamageCancelled below.
    }

    /** Flags fall damage of at least 3.0 that was cancelled. */
    public void onFallDamageCancelled(Player p, double rawDamage) {
        if (rawDamage < 3.0) return;
        plugin.getFlagManager().flag(p, CheckType.NO_FALL,
                "cancelled fall damage (" + String.format("%.1f", rawDamage) + " hp avoided)");
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private boolean isExemptGamemode(Player p) {
        // The game mode is compared by enum name.
        String gm = p.getGameMode().name();
        return gm.equals("CREATIVE") || gm.equals("SPECTATOR");
    }

    private boolean isInVehicle(Player p) {
        return p.isInsideVehicle();
    }

    /**
     * Returns true if the player is in an environment where normal
     * physics assumptions don't hold — water, climbables, slow-fall,
     * slime blocks, etc. Only LiquidSpeed, LadderSpeed and NoFall still run in these cases.
     */
    private boolean isExemptEnvironment(Player p, Location loc) {
        Material feetMat = loc.getBlock().getType();
        Material eyeMat  = p.getEyeLocation().getBlock().getType();

        if (feetMat == Material.WATER || feetMat == Material.LAVA
                || eyeMat == Material.WATER || eyeMat == Material.LAVA) return true;
        if (p.isSwimming()) return true;
        if (feetMat == Material.BUBBLE_COLUMN) return true;
        if (playerTouchesClimbable(p, loc)) return true;
        if (p.isGliding()) return true;
        for (PotionEffect eff : p.getActivePotionEffects()) {
            if (eff.getType().equals(PotionEffectType.LEVITATION)) return true;
            if (eff.getType().equals(PotionEffectType.SLOW_FALLING)) return true;
        }
        if (p.isRiptiding()) return true;
        // Bouncy or slowing blocks just below the feet
        Block below = loc.clone().add(0, -0.30, 0).getBlock();
        Material bMat = below.getType();
        if (bMat == Material.SLIME_BLOCK || bMat == Material.HONEY_BLOCK
                || bMat == Material.SOUL_SAND || bMat == Material.COBWEB
                || bMat == Material.POWDER_SNOW) return true;
        // Bed bounce
        if (bMat.name().endsWith("_BED")) return true;

        return false;
    }

    /**
     * Checks whether any climbable block (ladder/vine/scaffolding) touches the player's
     * bounding box, expanded by 0.3 blocks on the X/Z sides.
     */
    private boolean playerTouchesClimbable(Player p, Location loc) {
        // Player hitbox expanded by 0.3 on all X/Z sides, spanning feet→head
        double minX = Math.floor(loc.getX() - 0.30);
        double maxX = Math.floor(loc.getX() + 0.30);
        double minY = Math.floor(loc.getY());
        // The Y range spans the feet through the head block. Example: feet at y 64.5 check blocks
        // 64 to 66, the floor of 66.3; x 10.2 checks columns 9 and 10.
        double maxY = Math.floor(loc.getY() + 1.8);
        double minZ = Math.floor(loc.getZ() - 0.30);
        double maxZ = Math.floor(loc.getZ() + 0.30);

        for (int bx = (int) minX; bx <= (int) maxX; bx++) {
            for (int by = (int) minY; by <= (int) maxY; by++) {
                for (int bz = (int) minZ; bz <= (int) maxZ; bz++) {
                    Block b = loc.getWorld().getBlockAt(bx, by, bz);
                    if (isClimbable(b.getType())) return true;
                }
            }
        }
        return false;
    }

    private boolean isClimbable(Material m) {
        return m == Material.LADDER
                || m == Material.VINE
                || m == Material.SCAFFOLDING
                || m == Material.WEEPING_VINES
                || m == Material.WEEPING_VINES_PLANT
                || m == Material.TWISTING_VINES
                || m == Material.TWISTING_VINES_PLANT
                || m == Material.CAVE_VINES
                || m == Material.CAVE_VINES_PLANT;
    }

    /** Is there a solid block directly beside the player's feet block? */
    private boolean isAgainstWall(Player p, Location to) {
        Block feet = to.getBlock();
        // Only the four cardinal blocks level with the feet count. Diagonal and head-level blocks
        // are ignored.
        return feet.getRelative(BlockFace.NORTH).getType().isSolid()
                || feet.getRelative(BlockFace.SOUTH).getType().isSolid()
                || feet.getRelative(BlockFace.EAST).getType().isSolid()
                || feet.getRelative(BlockFace.WEST).getType().isSolid();
    }

    /**
     * Samples 9 points across the player's bounding box floor and returns true
     * if any of them is a solid or liquid block.
     *
     * The 9 sample points: corners, edge midpoints and centre of the 0.6×0.6
     * footprint, all checked at Y-0.05 (just below feet).
     */
    private boolean isStrictOnGround(Player p, Location loc) {
        // Samples are taken at -0.30, 0.0 and 0.30 on each axis. The 0.301 bound gives slack so
        // floating-point drift cannot drop the last sample.
        for (double dx = -0.30; dx <= 0.301; dx += 0.30) {
            for (double dz = -0.30; dz <= 0.301; dz += 0.30) {
                Block b = loc.clone().add(dx, -0.05, dz).getBlock();
                if (b.getType().isSolid()) return true;
                if (b.getType() == Material.WATER || b.getType() == Material.LAVA) return true;
            }
        }
        return false;
    }

    /**
     * Rubber-bands the player vertically to suppress Fly without hard-kicking.
     * Only applied for suspicious airborne state — never grounded.
     */
    private void rubberbandDown(Player p) {
        // Horizontal velocity is kept, and the vertical component is forced to -0.6.
        p.setVelocity(new Vector(
                p.getVelocity().getX(), -0.6, p.getVelocity().getZ()));
    }

    /** Clear all per-player state. */
    public void reset(UUID id) {
        // Every per-player map is cleared here. Any new map added above needs a matching remove,
        // or its entries outlive the player.
        airTicks.remove(id);
        groundTicks.remove(id);
        lastY.remove(id);
        lastVDY.remove(id);
        lastJumpMs.remove(id);
        flyVL.remove(id);
        spiderVL.remove(id);
        scaffoldVL.remove(id);
        noFallVL.remove(id);
        yHistory.remove(id);
        airPeakY.remove(id);
        speedVL.remove(id);
        speedHistory.remove(id);
        highJumpVL.remove(id);
        longJumpVL.remove(id);
        stepVL.remove(id);
        jesusVL.remove(id);
        glideVL.remove(id);
        liquidSpdVL.remove(id);
        ladderSpdVL.remove(id);
        webSpdVL.remove(id);
    }
}
