/*
 * Detects suspicious block breaking and placing from per-player timestamp histories and violation
 * counters, kept in concurrent maps keyed by UUID. Each onBreak call appends the current time to a
 * two-second window and runs four checks on it in turn; the burst check is the only one that
 * cancels the event. onPlace keeps a separate one-second window for placements. Most counters rise
 * by one per suspicious event, go back to zero on a normal one, and report to the FlagManager only
 * at a threshold. reset drops all of a player's state.
 */
package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Block-interaction cheat checks:
 * - Nuker (breaking many blocks within 500ms)
 * - SpeedMine (breaking more blocks per second than allowed)
 * - FastBreak (very short gaps between breaks of hard blocks)
 * - AutoMine (consistent periodic block breaking — macro)
 * - FastPlace (placing blocks unrealistically fast)
 */
public class BlockBreakChecks {

    private final PelbeRia plugin;

    /**
     * Break times per player, trimmed to two seconds by onBreak. Entries are only ever appended,
     * so they stay in time order, which the automine check relies on when it reads the newest
     * entries.
     */
    private final ConcurrentHashMap<UUID, CopyOnWriteArrayList<Long>> breakTimestamps = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, CopyOnWriteArrayList<Long>> placeTimestamps = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> nukerVL = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> speedMineVL = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> fastBreakVL = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> autoMineVL = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> ghostHandVL = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> fastPlaceVL = new ConcurrentHashMap<>();
    /**
     * Time of the last nuker flag, so a player gets at most one nuker flag and cancel per 1000 ms.
     */
    private final ConcurrentHashMap<UUID, Long> lastNukerFlag = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long> lastBreakTime = new ConcurrentHashMap<>();

    public BlockBreakChecks(PelbeRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs the block-break checks; cancels the event when nuker is flagged.
     */
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        Block b = e.getBlock();
        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();

        // Track break rate
        CopyOnWriteArrayList<Long> ts = breakTimestamps.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        // Adding before trimming means the current break always counts itself, so both window
        // counts below are at least 1.
        ts.add(now);
        ts.removeIf(t -> now - t > 2000); // Keep last 2 seconds

        // Count breaks in last 500ms and last second
        int recentBreaks = 0;
        int breaksLast1Second = 0;
        for (long t : ts) {
            long diff = now - t;
            // Example: breaks at now-600, now-400, now-300, now-100 and now give recentBreaks 4
            // and breaksLast1Second 5.
            if (diff < 500) recentBreaks++;
            if (diff < 1000) breaksLast1Second++;
        }

        // NUKER: 5+ blocks broken in 500ms
        if (recentBreaks >= 5) {
            Long lastFlag = lastNukerFlag.get(id);
            if (lastFlag == null || now - lastFlag > 1000) {
                int vl = nukerVL.merge(id, 1, Integer::sum);
                plugin.getFlagManager().flag(p, FlagManager.CheckType.NUKER, recentBreaks + " blocks in 500ms (vl=" + vl + ")");
                lastNukerFlag.put(id, now);
                e.setCancelled(true);
            }
        } else if (recentBreaks <= 1) {
            nukerVL.put(id, 0);
        }

        // SPEEDMINE: baseline 5 breaks/sec, raised by haste and efficiency
        int baseBreakCps = 5;
        int efficiencyLevel = 0;
        int hasteLevel = 0;
        for (PotionEffect pe : p.getActivePotionEffects()) {
            // Haste and conduit power each add their amplifier plus one, so Haste II (amplifier 1)
            // adds 2.
            if (pe.getType().equals(PotionEffectType.HASTE) || pe.getType().equals(PotionEffectType.CONDUIT_POWER)) {
                hasteLevel += pe.getAmplifier() + 1;
            }
        }
        ItemStack tool = p.getInventory().getItemInMainHand();
        if (tool != null && tool.hasItemMeta()) {
            efficiencyLevel = tool.getEnchantmentLevel(Enchantment.EFFICIENCY);
        }
        // Every two efficiency levels +1 allowed, each haste level +1
        int allowed = baseBreakCps + efficiencyLevel / 2 + hasteLevel;

        if (breaksLast1Second > allowed + 8) {
            int vl = speedMineVL.merge(id, 1, Integer::sum);
            // Reported as FAST_BREAK, and only from the third over-cap break in a row.
            if (vl >= 3) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.FAST_BREAK,
                    breaksLast1Second + " blocks/sec (cap=" + allowed + ", vl=" + vl + ")");
            }
        } else {
            speedMineVL.put(id, 0);
        }

        // FASTBREAK: approximated by the gap between consecutive BlockBreakEvents
        // (<30ms for blocks with hardness > 0.5).
        Long lastBreak = lastBreakTime.get(id);
        if (lastBreak != null) {
            long gap = now - lastBreak;
            // A short gap counts only for blocks harder than 0.5. A slow gap or a soft block both
            // send the counter back to zero.
            if (gap < 30 && b.getType().getHardness() > 0.5) {
                int vl = fastBreakVL.merge(id, 1, Integer::sum);
                if (vl >= 4) {
                    plugin.getFlagManager().flag(p, FlagManager.CheckType.FAST_BREAK,
                        "broke " + b.getType() + " in " + gap + "ms (vl=" + vl + ")");
                }
            } else {
                fastBreakVL.put(id, 0);
            }
        }
        // Updated after the comparison so the gap is measured from the previous break. It is
        // updated on every break, including ones cancelled above.
        lastBreakTime.put(id, now);

        // AUTOMINE: regular fixed-interval block breaks (macro). Detected if the last 5
        // breaks are evenly spaced within 20ms variance.
        if (ts.size() >= 5) {
            Long[] arr = ts.toArray(new Long[0]);
            boolean regular = true;
            // The newest gap must fall within 50 to 500 ms, and the loop compares it with the
            // three gaps before it (i = length-2 down to length-4). Example: times 0, 200, 410,
            // 600, 800 give gaps 200, 210, 190 and a newest gap of 200; all are within 20 ms of
            // it, so the pattern counts as regular.
            long firstGap = arr[arr.length - 1] - arr[arr.length - 2];
            if (firstGap < 50 || firstGap > 500) {
                regular = false;
            } else {
                for (int i = arr.length - 2; i > arr.length - 5; i--) {
                    long gap = arr[i] - arr[i - 1];
                    if (Math.abs(gap - firstGap) > 20) { regular = false; break; }
                }
            }
            if (regular) {
                int vl = autoMineVL.merge(id, 1, Integer::sum);
                if (vl >= 3) {
                    plugin.getFlagManager().flag(p, FlagManager.CheckType.AUTO_MINE, "regular break intervals (~" + firstGap + "ms) (vl=" + vl + ")");
                }
            } else {
                autoMineVL.put(id, 0);
            }
        }
    }

    /**
     * Track block placements to detect fast-place.
     */
    public void onPlace(Player p, Block placed) {
        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();
        CopyOnWriteArrayList<Long> ts = placeTimestamps.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        ts.add(now);
        ts.removeIf(t -> now - t > 1000);
        // More than 18 places per second = unrealistic
        if (ts.size() > 18) {
            int vl = fastPlaceVL.merge(id, 1, Integer::sum);
            if (vl >= 3) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.FAST_PLACE, ts.size() + " places/sec (vl=" + vl + ")");
            }
        } else {
            fastPlaceVL.put(id, 0);
        }
    }

    public void reset(UUID id) {
        // Entries are removed rather than zeroed, so no state is left behind for this UUID.
        breakTimestamps.remove(id); placeTimestamps.remove(id);
        nukerVL.remove(id); speedMineVL.remove(id); fastBreakVL.remove(id);
        autoMineVL.remove(id); ghostHandVL.remove(id); fastPlaceVL.remove(id);
        lastNukerFlag.remove(id); lastBreakTime.remove(id);
    }
}
