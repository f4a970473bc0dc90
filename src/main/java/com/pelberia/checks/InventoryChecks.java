package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

/**
 * InventoryChecks — detects automated inventory mechanics.
 *
 * ── Auto-Totem strategy ──────────────────────────────────────────────────────
 *
 *  Signals collected per totem pop / re-equip:
 *
 *  1.  ABSOLUTE SPEED    — re-equip under 100ms adds 2 VL, under 200ms adds 1 VL.
 *
 *  2.  CONSISTENCY SCORE — std-dev of the last 20 re-equip deltas.
 *                          std-dev < 15ms across 5+ samples = inhuman.
 *
 *  3.  STATISTICAL OUTLIER — 3+ recorded deltas under 50ms.
 *
 *  4.  POP RATE LIMIT    — 6+ pops in 10 seconds, or 15+ pops in 60 seconds.
 *
 *  5.  SWAP PATTERN REPEAT — same source slot as the previous re-equip with a
 *                          delta within 2ms of the previous one.
 *
 *  6.  INSTANT POST-DAMAGE RE-EQUIP — re-equip within 50ms of taking damage.
 *
 *  NOTE:
 *   - A flag is raised once the VL reaches 5; the VL decays by 1 at most every 30 seconds.
 *   - Creative, spectator and bypass-permission players are exempt.
 */
public class InventoryChecks {

    private final PelbeRia plugin;

    private final ConcurrentHashMap<UUID, CopyOnWriteArrayList<Long>> clickTs  = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>             chestStealerVL   = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer>             autoArmorVL      = new ConcurrentHashMap<>();

    // per-player totem state
    private final ConcurrentHashMap<UUID, TotemProfile>        totemProfiles    = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long>                lastDamageMs     = new ConcurrentHashMap<>();

    public InventoryChecks(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────────────────────────────────────────────────────
    // TOTEM PROFILE
    // ──────────────────────────────────────────────────────────────────────

    private static class TotemProfile {
        /**
         * This holds System.nanoTime, unlike the millisecond fields. Only differences from it are
         * meaningful.
         */
        long         lastPopTime    = 0;
        /**
         * Set on each pop and cleared by the first recognised re-equip, so one pop yields at most
         * one cycle.
         */
        boolean      awaitingReequip = false;

        // rolling window of last 20 re-equip deltas (ms)
        final Deque<Long> cycleHistory  = new ArrayDeque<>();

        // timestamps of each totem-pop (for rate limiting)
        final Deque<Long> popTimestamps = new ArrayDeque<>();

        int  autoTotemVL      = 0;
        long lastDecayMs      = System.currentTimeMillis();

        // pattern detection: last swap's source slot
        int  lastSwapSourceSlot = -1;

        // pattern detection: last re-equip delta
        long lastSwapDelta = -1;

        /**
         * Keeps only the 20 most recent deltas.
         */
        void recordCycle(long deltaMs) {
            cycleHistory.addLast(deltaMs);
            while (cycleHistory.size() > 20) cycleHistory.removeFirst();
        }

        /**
         * Keeps 30 pops, which is more than the 15 the 60s limit needs.
         */
        void recordPop(long ms) {
            popTimestamps.addLast(ms);
            while (popTimestamps.size() > 30) popTimestamps.removeFirst();
        }

        int popsInLast(long windowMs) {
            // Uses wall-clock time to match the currentTimeMillis values stored by recordPop.
            long cutoff = System.currentTimeMillis() - windowMs;
            int count   = 0;
            for (long t : popTimestamps) if (t >= cutoff) count++;
            return count;
        }

        /** Returns standard deviation of re-equip times, or Double.MAX_VALUE if insufficient data. */
        double stdDev() {
            // Returning MAX_VALUE with fewer than 2 samples keeps the "< 15" test false.
            if (cycleHistory.size() < 2) return Double.MAX_VALUE;
            double mean = 0;
            for (long v : cycleHistory) mean += v;
            mean /= cycleHistory.size();
            double variance = 0;
            for (long v : cycleHistory) variance += (v - mean) * (v - mean);
            // This is the population variance (divides by n). For example, deltas 100, 110, 120
            // give mean 110, variance 66.7 and std-dev about 8.2.
            variance /= cycleHistory.size();
            return Math.sqrt(variance);
        }

        /** Returns how many recorded deltas are "fast" (< threshold ms). */
        int countOutliersBelow(long threshold) {
            int count = 0;
            for (long v : cycleHistory) if (v < threshold) count++;
            return count;
        }
    }

    private TotemProfile profile(UUID id) {
        // Profiles are created on first use and removed only by reset.
        return totemProfiles.computeIfAbsent(id, k -> new TotemProfile());
    }

    // ──────────────────────────────────────────────────────────────────────
    // EVENTS
    // ──────────────────────────────────────────────────────────────────────

    /** Called when a player pops a totem (EntityResurrectEvent). */
    public void onTotemPop(EntityResurrectEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Events with a null hand are not treated as a pop.
        if (e.isCancelled() || e.getHand() == null) return;
        if (isExempt(p)) return;

        TotemProfile prof = profile(p.getUniqueId());
        long nowMs        = System.currentTimeMillis();
        // A monotonic clock measures the re-equip delta. The pop list uses milliseconds because
        // popsInLast compares against currentTimeMillis.
        prof.lastPopTime  = System.nanoTime();
        prof.awaitingReequip = true;
        prof.recordPop(nowMs);

        // Pop rate-limit: 6+ pops in 10s, 15+ pops in 60s
        int pops10s = prof.popsInLast(10_000);
        int pops60s = prof.popsInLast(60_000);
        // Both limits can fire on the same pop, adding 5 at once and reaching the flag threshold
        // immediately.
        if (pops10s >= 6) {
            addAutoTotemVL(p, prof, 2, "rate limit: " + pops10s + " pops in 10s");
        }
        if (pops60s >= 15) {
            addAutoTotemVL(p, prof, 3, "rate limit (hard): " + pops60s + " pops in 60s");
        }

        // Decay runs after this pop's points are added.
        decayVLIfDue(p, prof);
    }

    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (isExempt(p)) return;
        UUID id  = p.getUniqueId();
        long now = System.currentTimeMillis();

        // click timestamps for chest stealer
        CopyOnWriteArrayList<Long> ts = clickTs.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        ts.add(now);
        ts.removeIf(t -> now - t > 1_000);

        // Matches any top inventory whose type name contains "CHEST".
        if (p.getOpenInventory().getTopInventory().getType().name().contains("CHEST")) {
            int recent = 0;
            for (long t : ts) if (now - t < 500) recent++;
            // ts spans one second, but only clicks in the last 500ms are counted here.
            if (recent >= 40) {
                int v = chestStealerVL.merge(id, 1, Integer::sum);
                if (v >= 3) plugin.getFlagManager().flag(p, FlagManager.CheckType.CHEST_STEALER,
                        recent + " clicks in 500ms (vl=" + v + ")");
            } else {
                chestStealerVL.put(id, 0);
            }
        }

        // Auto-armor: shift-clicked armor pieces less than 150ms apart
        if (e.getClick() == ClickType.SHIFT_LEFT || e.getClick() == ClickType.SHIFT_RIGHT) {
            ItemStack item = e.getCurrentItem();
            if (item != null && (item.getType().name().endsWith("HELMET") ||
                    item.getType().name().endsWith("CHESTPLATE") ||
                    item.getType().name().endsWith("LEGGINGS") ||
                    item.getType().name().endsWith("BOOTS"))) {
                // The first armor click has no earlier one and doesn't count. Both branches store
                // now, so each click is compared with the previous armor click, even one in the same
                // millisecond. For example, clicks at 1000, 1100 and 1300 count one violation at
                // 1100. The 200ms gap at 1300 neither counts nor resets.
                Long start = armorEquipStart.get(id);
                if (start != null && now - start < 150) {
                    int v = autoArmorVL.merge(id, 1, Integer::sum);
                    if (v >= 3) plugin.getFlagManager().flag(p, FlagManager.CheckType.AUTO_ARMOR,
                            "rapid armor equip " + (now - start) + "ms (vl=" + v + ")");
                    armorEquipStart.put(id, now);
                } else {
                    armorEquipStart.put(id, now);
                }
            }
        }

        // Totem re-equip detection
        TotemProfile prof = profile(id);
        // Only the first qualifying click after a pop is scored.
        if (prof.awaitingReequip && placesTotemInOffHand(e)) {
            long deltaMs  = (System.nanoTime() - prof.lastPopTime) / 1_000_000L;
            prof.recordCycle(deltaMs);
            prof.awaitingReequip = false;

            // The clicked raw slot is used for swap pattern detection
            int sourceSlot = e.getRawSlot();

            evaluateAutoTotemSignals(p, prof, deltaMs, sourceSlot);
        }

        decayVLIfDue(p, prof);
    }

    private final ConcurrentHashMap<UUID, Long> armorEquipStart = new ConcurrentHashMap<>();

    /**
     * Recognises cursor placement, shift-click, hotbar number key and the off-hand swap click that
     * put a totem into slot 45.
     */
    private boolean placesTotemInOffHand(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return false;
        ClickType ct  = e.getClick();
        // Raw slot 45 is the off hand only in the player's own inventory view.
        int clickedSlot = e.getView().getTopInventory().getType() == InventoryType.CRAFTING
                ? e.getRawSlot() : -1;

        if (clickedSlot == 45) {
            ItemStack cursor = e.getCursor();
            if (cursor != null && cursor.getType() == Material.TOTEM_OF_UNDYING) return true;
            ItemStack current = e.getCurrentItem();
            if ((ct == ClickType.SHIFT_LEFT || ct == ClickType.SHIFT_RIGHT) &&
                    current != null && current.getType() == Material.TOTEM_OF_UNDYING) return true;
        }
        if (ct == ClickType.NUMBER_KEY && clickedSlot == 45) {
            int hotbarSlot = e.getHotbarButton();
            if (hotbarSlot >= 0) {
                ItemStack hotbarItem = p.getInventory().getItem(hotbarSlot);
                if (hotbarItem != null && hotbarItem.getType() == Material.TOTEM_OF_UNDYING) return true;
            }
        }
        if (ct == ClickType.SWAP_OFFHAND) {
            ItemStack current = e.getCurrentItem();
            if (current != null && current.getType() == Material.TOTEM_OF_UNDYING) return true;
        }
        ItemStack offhand = p.getInventory().getItemInOffHand();
        if (offhand != null && offhand.getType() == Material.TOTEM_OF_UNDYING) {
            if ((ct == ClickType.LEFT || ct == ClickType.RIGHT || ct == ClickType.DOUBLE_CLICK
                    || ct == ClickType.SHIFT_LEFT || ct == ClickType.SHIFT_RIGHT) &&
                    clickedSlot == 45) return true;
        }
        return false;
    }

    public void onSwapHandItems(PlayerSwapHandItemsEvent e) {
        Player p = e.getPlayer();
        if (isExempt(p)) return;
        TotemProfile prof = profile(p.getUniqueId());
        if (!prof.awaitingReequip) return;

        if (e.getOffHandItem() != null && e.getOffHandItem().getType() == Material.TOTEM_OF_UNDYING) {
            long deltaMs = (System.nanoTime() - prof.lastPopTime) / 1_000_000L;
            prof.recordCycle(deltaMs);
            prof.awaitingReequip = false;
            // -2 keeps the swap key distinct from raw slots, which are zero or above, and from the
            // initial -1.
            evaluateAutoTotemSignals(p, prof, deltaMs, -2); // -2 = swap key source
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // AUTO-TOTEM SIGNAL EVALUATION
    // ──────────────────────────────────────────────────────────────────────

    private void evaluateAutoTotemSignals(Player p, TotemProfile prof, long deltaMs, int sourceSlot) {
        // ── Signal 1: Absolute speed ──────────────────────────────────────
        // <100ms adds 2 VL, <200ms adds 1 VL
        if (deltaMs < 100) {
            addAutoTotemVL(p, prof, 2, "re-equip in " + deltaMs + "ms (< 100ms, inhuman)");
        } else if (deltaMs < 200) {
            addAutoTotemVL(p, prof, 1, "re-equip in " + deltaMs + "ms (suspicious)");
        }

        // ── Signal 2: Consistency std-dev ────────────────────────────────
        // Requires 5+ samples; a std-dev under 15ms is flagged.
        if (prof.cycleHistory.size() >= 5) {
            double sd = prof.stdDev();
            if (sd < 15.0) {
                addAutoTotemVL(p, prof, 2, "inhuman consistency (std-dev=" +
                        String.format("%.2f", sd) + "ms over " + prof.cycleHistory.size() + " cycles)");
            }
        }

        // ── Signal 3: Statistical outliers ───────────────────────────────
        // 3+ recorded cycles under 50ms
        int lowOutliers = prof.countOutliersBelow(50);
        if (lowOutliers >= 3) {
            addAutoTotemVL(p, prof, 2, lowOutliers + " cycles under 50ms (outliers)");
        }

        // ── Signal 4: Identical consecutive swap ─────────────────────────
        // Same source slot as last time and a delta within 2ms of the previous one.
        if (prof.lastSwapDelta > 0 && prof.lastSwapSourceSlot == sourceSlot &&
                Math.abs(deltaMs - prof.lastSwapDelta) <= 2) {
            addAutoTotemVL(p, prof, 2, "identical re-equip sequence " +
                    "(delta=" + deltaMs + "ms, slot=" + sourceSlot + ")");
        }
        // The previous values are stored after the comparison, whether or not it matched.
        prof.lastSwapDelta      = deltaMs;
        prof.lastSwapSourceSlot = sourceSlot;

        // ── Signal 5: Instant post-damage re-equip ───────────────────────
        // Re-equip within 50ms of taking damage.
        Long lastDmg = lastDamageMs.get(p.getUniqueId());
        if (lastDmg != null) {
            // Damage time comes from onDamage and uses the same wall clock.
            long dmgToNow = System.currentTimeMillis() - lastDmg;
            if (dmgToNow < 50) {
                addAutoTotemVL(p, prof, 1, "re-equip " + dmgToNow + "ms after damage (corroboration)");
            }
        }
    }

    private void addAutoTotemVL(Player p, TotemProfile prof, int amount, String detail) {
        prof.autoTotemVL += amount;
        // Once the VL is at 5 or more, every further addition flags again. For example, 4 + 2 = 6
        // flags.
        if (prof.autoTotemVL >= 5) {
            plugin.getFlagManager().flag(p, FlagManager.CheckType.AUTO_TOTEM,
                    detail + " (vl=" + prof.autoTotemVL + ")");
        }
    }

    private void decayVLIfDue(Player p, TotemProfile prof) {
        long now = System.currentTimeMillis();
        // At most one point decays per call, however long the gap. It runs only when a pop or
        // click arrives, so 90 idle seconds still removes just 1.
        if (now - prof.lastDecayMs > 30_000) {
            if (prof.autoTotemVL > 0) prof.autoTotemVL--;
            prof.lastDecayMs = now;
        }
    }

    /** Records the time the player last took damage. */
    public void onDamage(Player p) {
        lastDamageMs.put(p.getUniqueId(), System.currentTimeMillis());
    }

    private boolean isExempt(Player p) {
        // Players in creative or spectator mode, or with "pelberia.bypass", skip all inventory
        // checks.
        return p.getGameMode().name().equals("CREATIVE") || p.getGameMode().name().equals("SPECTATOR") || p.hasPermission("pelberia.bypass");
    }

    /**
     * Called to drop all of a player's inventory state, including the totem profile.
     */
    public void reset(UUID id) {
        clickTs.remove(id);
        chestStealerVL.remove(id);
        autoArmorVL.remove(id);
        totemProfiles.remove(id);
        lastDamageMs.remove(id);
        armorEquipStart.remove(id);
    }
}
