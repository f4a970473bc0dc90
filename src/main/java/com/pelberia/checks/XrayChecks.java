/*
 * Flags likely x-ray use from block breaks using two signals: valuable ore veins mined with no
 * cave air nearby, and a low ratio of stone-type blocks to valuable ores. When a player breaks a
 * valuable ore, a flood fill over same-material face neighbours collects the vein. The vein's keys
 * are stored, so later breaks inside it are skipped. Every vein block is then checked for CAVE_AIR
 * within a 5x5x5 cube. A hidden vein pushes a timestamp into a per-player deque trimmed to a
 * two-hour window, and reaching the configured count raises an XRAY flag.
 */
package com.pelberia.checks;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Xray check — hidden-ore heuristic with stone-to-ore ratio.
 *
 * HOW IT WORKS:
 * For every block a player breaks, we check if it's a valuable ore.
 * If it is, we run a BFS flood fill to discover the full vein.
 * We then check if ANY block in that vein has cave air within 2 blocks (radius 2).
 * Veins with no cave air nearby count as hidden.
 *
 * A player who accumulates the configured hidden-vein threshold within
 * ROLLING_WINDOW_MS is flagged.
 *
 * Blocks already counted (visited in a vein) are skipped so long veins
 * don't inflate the count.
 *
 * STONE-TO-ORE RATIO:
 * If a player has mined fewer than 50 stone blocks per valuable ore found
 * (after at least 5 ores), they are flagged as a supplementary signal.
 */
public class XrayChecks {

    // ── Vein detection ────────────────────────────────────────────────────

    private static final int[][] RADIUS_2_OFFSETS;
    /**
     * The loop tests this cap only before polling the next block, so one expansion can add up to
     * six more: at 63 keys the set can grow to 69.
     */
    private static final int VEIN_BFS_CAP = 64;

    /** BlockFaces used for standard BFS neighbor expansion (6 cardinal directions) */
    private static final BlockFace[] FACES = {
            BlockFace.UP, BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST, BlockFace.WEST
    };

    // ── Hidden vein detection ─────────────────────────────────────────────

    private static final int EXPOSURE_RADIUS = 2;
    /**
     * Used when checks.xray.hidden-vein-threshold is absent from the config.
     */
    private static final int DEFAULT_THRESHOLD = 3;
    /**
     * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms.
     */
    private static final long ROLLING_WINDOW_MS = 2 * 60 * 60 * 1000L;
    /**
     * Once a player's counted-key set exceeds this size it is cleared whole, so veins counted
     * before can be scanned and counted again.
     */
    private static final int COUNTED_BLOCKS_CAP = 5_000;

    // ── Stone-to-ore ratio detection ──────────────────────────────────────

    private static final int STONE_PER_ORE_THRESHOLD = 50;
    /**
     * Below five valuable ores the ratio is not judged at all.
     */
    private static final int STONE_RATIO_MIN_ORES = 5;

    // ── Material sets ─────────────────────────────────────────────────────

    private static final Set<Material> VALUABLE_ORES;
    private static final Set<Material> STONE_TYPES;

    static {
        // Every offset in the cube from -2 to +2 on each axis except the centre, 124 in total,
        // including corners such as (2,2,2).
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -EXPOSURE_RADIUS; dx <= EXPOSURE_RADIUS; dx++) {
            for (int dy = -EXPOSURE_RADIUS; dy <= EXPOSURE_RADIUS; dy++) {
                for (int dz = -EXPOSURE_RADIUS; dz <= EXPOSURE_RADIUS; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    offsets.add(new int[]{dx, dy, dz});
                }
            }
        }
        RADIUS_2_OFFSETS = offsets.toArray(new int[0][]);

        VALUABLE_ORES = Set.of(
                Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
                Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
                Material.ANCIENT_DEBRIS,
                Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE, Material.NETHER_GOLD_ORE,
                Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
                Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE
        );

        // Nether quartz ore is listed here and not among the valuable ores, so breaking it feeds
        // the stone counter.
        STONE_TYPES = Set.of(
                Material.STONE,
                Material.DEEPSLATE,
                Material.TUFF,
                Material.GRANITE,
                Material.DIORITE,
                Material.ANDESITE,
                Material.NETHERRACK,
                Material.BASALT,
                Material.BLACKSTONE,
                Material.NETHER_QUARTZ_ORE
        );
    }

    // ── Per-player state ──────────────────────────────────────────────────

    private final PelbeRia plugin;

    /**
     * Per-player timestamps of hidden veins, oldest at the front because new ones are always
     * appended at the end.
     */
    private final ConcurrentHashMap<UUID, Deque<Long>> hiddenVeinTimestamps = new ConcurrentHashMap<>();
    /**
     * Keys in world:x:y:z form of every block already included in a scanned vein.
     */
    private final ConcurrentHashMap<UUID, Set<String>> countedBlocks = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<UUID, Integer> stoneMined = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> valuableOresMined = new ConcurrentHashMap<>();

    // ── Constructor ───────────────────────────────────────────────────────

    public XrayChecks(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ── Main listener ─────────────────────────────────────────────────────

    public void onBreak(BlockBreakEvent e) {
        // Cancelled breaks did not remove a block, so they feed neither signal.
        if (e.isCancelled()) return;
        Player p = e.getPlayer();
        Block b = e.getBlock();
        Material type = b.getType();

        String gm = p.getGameMode().name();
        if (gm.equals("CREATIVE") || gm.equals("SPECTATOR")) return;

        UUID id = p.getUniqueId();
        // Debug logging is read from the config on every break.
        boolean debug = plugin.getConfig().getBoolean("checks.xray.debug", false);

        // ── Stone-to-ore ratio (stone blocks feed this counter) ───────────
        if (STONE_TYPES.contains(type)) {
            // Stone and valuable-ore sets do not overlap, so a stone break ends at the ore filter
            // just below.
            stoneMined.merge(id, 1, Integer::sum);
            if (debug) {
                plugin.getLogger().info("[XrayDebug] " + p.getName()
                        + " mined stone (total=" + stoneMined.get(id) + ")");
            }
        }

        // ── Only care about valuable ores from here ───────────────────────
        if (!VALUABLE_ORES.contains(type)) return;

        // Counted for every valuable ore break, including blocks of an already-scanned vein, so
        // the ratio uses all ores broken.
        valuableOresMined.merge(id, 1, Integer::sum);

        // Skip if block already counted in a previous vein scan
        Set<String> counted = countedBlocks.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
        // The cap check runs before the lookup, so a cleared set makes this block count as new.
        if (counted.size() > COUNTED_BLOCKS_CAP) counted.clear();

        String blockKey = blockKey(b);
        if (counted.contains(blockKey)) {
            if (debug)
                plugin.getLogger().info("[XrayDebug] " + p.getName() + " broke already-counted vein block, skipping");
            return;
        }

        // ── BFS vein scan ─────────────────────────────────────────────────
        Set<String> veinBlocks = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        queue.add(b);
        veinBlocks.add(blockKey);

        while (!queue.isEmpty() && veinBlocks.size() < VEIN_BFS_CAP) {
            Block current = queue.poll();
            for (BlockFace face : FACES) {
                Block neighbor = current.getRelative(face);
                String nKey = blockKey(neighbor);
                // Only the exact material of the broken block extends the vein, so diamond ore
                // touching deepslate diamond ore forms two separate veins.
                if (!veinBlocks.contains(nKey) && neighbor.getType() == type) {
                    veinBlocks.add(nKey);
                    queue.add(neighbor);
                }
            }
        }

        // Marks the whole vein so that breaking its remaining blocks returns early at the
        // already-counted check.
        counted.addAll(veinBlocks);

        // ── Exposure check ────────────────────────────────────────────────
        boolean exposed = isVeinExposed(veinBlocks, b.getWorld(), debug, p.getName());

        if (debug) {
            plugin.getLogger().info("[XrayDebug] " + p.getName()
                    + " mined " + type + " vein (" + veinBlocks.size() + " blocks)"
                    + " at " + b.getX() + "," + b.getY() + "," + b.getZ()
                    + " — exposed=" + exposed);
        }

        // Exposed veins are not counted as hidden
        if (exposed) return;

        // ── Hidden vein rolling-window counter ────────────────────────────
        long now = System.currentTimeMillis();
        Deque<Long> timestamps = hiddenVeinTimestamps.computeIfAbsent(id, k -> new ArrayDeque<>());

        // Entries more than two hours old are dropped from the front before adding this one.
        while (!timestamps.isEmpty() && now - timestamps.peekFirst() > ROLLING_WINDOW_MS) {
            timestamps.pollFirst();
        }
        timestamps.addLast(now);

        // The count includes the current vein. With threshold 3 and hidden veins at 0:00, 0:30 and
        // 1:50, the third flags, and another at 2:10 still flags because only 0:00 has aged out.
        int hiddenCount = timestamps.size();
        int threshold = plugin.getConfig().getInt("checks.xray.hidden-vein-threshold", DEFAULT_THRESHOLD);

        if (debug) {
            plugin.getLogger().info("[XrayDebug] " + p.getName()
                    + " hidden vein count: " + hiddenCount + "/" + threshold);
        }

        if (hiddenCount >= threshold) {
            // For example, DEEPSLATE_GOLD_ORE and NETHER_GOLD_ORE both become GOLD, while
            // ANCIENT_DEBRIS stays as is.
            String oreName = type.name()
                    .replace("DEEPSLATE_", "")
                    .replace("_ORE", "")
                    .replace("NETHER_", "");
            plugin.getFlagManager().flag(p, FlagManager.CheckType.XRAY,
                    "mined " + hiddenCount + " hidden " + oreName + " veins in 2h"
                            + " (latest vein: " + veinBlocks.size() + " blocks, not exposed to cave air)");
        }

        // ── Stone-to-ore ratio check ──────────────────────────────────────
        int ores = valuableOresMined.getOrDefault(id, 0);
        // This ratio check is reached only for a new hidden vein, because the earlier returns for
        // counted or exposed veins skip it.
        int stone = stoneMined.getOrDefault(id, 0);

        if (ores >= STONE_RATIO_MIN_ORES && stone > 0) {
            // Integer division truncates: 240 stone over 5 ores gives 48 and flags, while 250 over
            // 5 gives 50 and does not.
            int stonePerOre = stone / ores;
            if (stonePerOre < STONE_PER_ORE_THRESHOLD) {
                plugin.getFlagManager().flag(p, FlagManager.CheckType.XRAY,
                        "low stone-to-ore ratio: " + stone + " stone / "
                                + ores + " ores = " + stonePerOre + ":1 (threshold "
                                + STONE_PER_ORE_THRESHOLD + ":1)");
            }
        }
    }

    // ── Exposure checker ──────────────────────────────────────────────────

    private boolean isVeinExposed(Set<String> veinBlocks, World world, boolean debug, String playerName) {
        // Returns on the first CAVE_AIR found, and plain AIR never counts as exposure.
        for (String key : veinBlocks) {
            Block veinBlock = parseBlock(key, world);
            if (veinBlock == null) continue;
            for (int[] offset : RADIUS_2_OFFSETS) {
                Block checkBlock = veinBlock.getRelative(offset[0], offset[1], offset[2]);
                if (checkBlock.getType() == Material.CAVE_AIR) {
                    if (debug) {
                        plugin.getLogger().info("[XrayDebug] " + playerName
                                + " vein IS exposed (CAVE_AIR at offset "
                                + offset[0] + "," + offset[1] + "," + offset[2] + ")");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private String blockKey(Block b) {
        // The world name is part of the key, so equal coordinates in different worlds stay
        // distinct.
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    private Block parseBlock(String key, World fallbackWorld) {
        // A key whose world name contains a colon splits into more than four parts and yields
        // null, and isVeinExposed then skips that block.
        String[] parts = key.split(":");
        if (parts.length != 4) return null;
        World w = plugin.getServer().getWorld(parts[0]);
        // If the named world no longer resolves, the world of the broken block is used instead.
        if (w == null) w = fallbackWorld;
        try {
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            return w.getBlockAt(x, y, z);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    // ── Stats & reset ─────────────────────────────────────────────────────

    public int getHiddenVeinCount(UUID id) {
        // Counts entries under two hours old without trimming the deque, so it only reads state.
        Deque<Long> ts = hiddenVeinTimestamps.get(id);
        if (ts == null) return 0;
        long now = System.currentTimeMillis();
        int count = 0;
        for (long t : ts) if (now - t < ROLLING_WINDOW_MS) count++;
        return count;
    }

    public int getStoneMined(UUID id) {
        return stoneMined.getOrDefault(id, 0);
    }

    public int getValuableOresMined(UUID id) {
        return valuableOresMined.getOrDefault(id, 0);
    }

    /**
     * Clears both signals for the player, including the hidden-vein history and the stone and ore
     * totals.
     */
    public void reset(UUID id) {
        hiddenVeinTimestamps.remove(id);
        countedBlocks.remove(id);
        stoneMined.remove(id);
        valuableOresMined.remove(id);
    }
}
