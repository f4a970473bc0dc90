package com.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Bob breaks and places blocks in the flat world (stone up to y 63). */
class ChecksWorldTest extends ChecksBaseTest {

    Material type(int x, int y, int z) {
        return plugin().getServer().getWorlds().get(0).getBlockAt(x, y, z).getType();
    }

    /**
     * The fifth break inside 500 ms is a Nuker and is cancelled, so Xray skips it; the fourth quick
     * break of a hard block after the first is a FastBreak; placing under the feet while looking ahead is a
     * Scaffold from the sixth block, and the 21st place inside a second a FastPlace.
     */
    @Test
    void breakAndPlaceChecksAlertStaff() throws Exception {
        timed(() -> {
            start();
            run("block 0 40 0 DIAMOND_ORE");
            long t0 = now();
            run(times(4, i -> "break Bob " + i + " 63 0"));
            assertEquals(0, flags("Nuker") + flags("FastBreak"));
            List<String> out = run("break Bob 0 40 0");
            fast(t0, 30);
            assertTrue(alerted(out, "Nuker"));
            assertTrue(alerted(out, "FastBreak"));
            assertEquals(Material.DIAMOND_ORE, type(0, 40, 0));
            assertEquals(Material.AIR, type(4, 63, 0));
            assertEquals(0, plugin().getXrayChecks().getValuableOresMined(id("Bob")));

            t0 = now();
            run(times(5, i -> "place Bob 0 63 0 DIRT"));
            assertEquals(0, flags("Scaffold"));
            assertTrue(alerted(run("place Bob 0 63 0 DIRT"), "Scaffold"));
            run(times(14, i -> "place Bob 0 63 0 DIRT"));
            assertEquals(0, flags("FastPlace"));
            out = run("place Bob 0 63 0 DIRT");
            fast(t0, 1000);
            assertTrue(alerted(out, "FastPlace"));
        });
    }

    /** Soft blocks never count as quick breaks; more than 13 breaks in a second, three times in a row, do. */
    @Test
    void fastBreakSkipsSoftBlocksAndCountsTheRate() throws Exception {
        timed(() -> {
            start();
            run(times(5, i -> "block " + i + " 64 0 DIRT"));
            long t0 = now();
            run(times(5, i -> "break Bob " + i + " 64 0"));
            run(times(3, i -> "break Bob " + i + " 63 0"));
            assertEquals(0, flags("FastBreak"));
            run("break Bob 4 63 0");
            fast(t0, 30);
            assertEquals(1, flags("FastBreak", "broke STONE"));
            run(times(6, i -> "break Bob " + (4 + i) + " 63 0"));
            assertEquals(0, flags("FastBreak", "blocks/sec"));
            run("break Bob 11 63 0");
            fast(t0, 1000);
            assertEquals(1, flags("FastBreak", "16 blocks/sec"));
        });
    }

    /** Breaks 150 ms apart, five in a row evenly spaced, three times: AutoMine on the seventh break. */
    @Test
    void evenlySpacedBreaksFlagAutoMine() throws Exception {
        timed(() -> {
            start();
            long[] sent = new long[7], done = new long[7];
            List<String> out = null;
            for (int i = 0; i < 7; i++) {
                if (i == 6) assertEquals(0, flags("AutoMine"));
                if (i > 0) run("wait 150");
                sent[i] = now();
                out = run("break Bob " + i + " 63 0");
                done[i] = now();
            }
            // Each gap lies between sent[i] - done[i - 1] and done[i] - sent[i - 1]; AutoMine allows 20 ms spread.
            long longest = 0, shortest = Long.MAX_VALUE;
            for (int i = 1; i < 7; i++) {
                longest = Math.max(longest, done[i] - sent[i - 1]);
                shortest = Math.min(shortest, sent[i] - done[i - 1]);
            }
            if (longest - shortest > 20) throw new TooSlow();
            assertTrue(alerted(out, "AutoMine"));
        });
    }

    /**
     * A vein counts once however many of its blocks are broken; cave air within two blocks exposes it,
     * plain air does not; the third hidden vein flags, and from the fifth ore a low stone-to-ore ratio.
     */
    @Test
    void xrayCountsHiddenVeinsAndTheStoneRatio() throws Exception {
        start();
        run("block 0 40 0 DIAMOND_ORE", "block 0 40 1 DIAMOND_ORE", "block 10 40 0 GOLD_ORE", "block 20 40 0 DIAMOND_ORE",
                "block 22 40 0 CAVE_AIR", "block 30 40 0 DIAMOND_ORE", "block 31 40 0 AIR");
        run("break Bob 5 63 0", "break Bob 0 40 0", "break Bob 0 40 1", "wait 520", "break Bob 20 40 0");
        assertEquals(1, plugin().getXrayChecks().getHiddenVeinCount(id("Bob")));
        run("break Bob 10 40 0");
        assertEquals(2, plugin().getXrayChecks().getHiddenVeinCount(id("Bob")));
        assertEquals(0, flags("Xray"));
        List<String> out = run("break Bob 30 40 0");
        assertTrue(alerted(out, "Xray"));
        assertEquals(1, flags("Xray", "mined 3 hidden DIAMOND veins in 2h"));
        assertEquals(1, flags("Xray", "low stone-to-ore ratio: 1 stone / 5 ores"));
    }
}
