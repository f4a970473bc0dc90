package com.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The inventory checks on Bob's clicks, totem pops and hand swaps. */
class ChecksInventoryTest extends ChecksBaseTest {

    /** Opens a chest and clicks it 42 times, then shift-clicks four armour pieces on. */
    static List<String> clicks(String name) {
        List<String> out = new ArrayList<>(List.of("chest NAME"));
        out.addAll(times(42, i -> "click NAME 0"));
        out.addAll(List.of("close NAME", "give NAME IRON_HELMET 9", "give NAME IRON_CHESTPLATE 10",
                "give NAME IRON_LEGGINGS 11", "give NAME IRON_BOOTS 12", "click NAME 9 SHIFT_LEFT", "click NAME 10 SHIFT_LEFT",
                "click NAME 11 SHIFT_LEFT", "click NAME 12 SHIFT_LEFT"));
        return out.stream().map(l -> l.replace("NAME", name)).toList();
    }

    /**
     * 42 clicks in a chest inside 500 ms are a ChestStealer, the third quick totem re-equip (swap key,
     * hotbar key, swap key) an AutoTotem, and four armour pieces shift-clicked at once an AutoArmor.
     */
    @Test
    void inventoryChecksAlertStaff() throws Exception {
        timed(() -> {
            start();
            List<String> lines = clicks("Bob");
            long t0 = now();
            run(lines.subList(0, 42));
            assertEquals(0, flags("ChestStealer"));
            List<String> out = run(lines.subList(42, 43));
            fast(t0, 500);
            assertTrue(alerted(out, "ChestStealer"));

            run(lines.subList(43, 44));
            t0 = now();
            run("give Bob TOTEM_OF_UNDYING offhand", "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "swap Bob",
                    "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "click Bob 45 NUMBER_KEY 0");
            assertEquals(0, flags("AutoTotem"));
            out = run("give Bob TOTEM_OF_UNDYING 0", "totem Bob", "swap Bob");
            fast(t0, 100);
            assertTrue(alerted(out, "AutoTotem"));
            assertEquals(1, flags("AutoTotem", "(< 100ms, inhuman) (vl=6)"));

            t0 = now();
            run(lines.subList(44, lines.size() - 1));
            assertEquals(0, flags("AutoArmor"));
            out = run(lines.get(lines.size() - 1));
            fast(t0, 150);
            assertTrue(alerted(out, "AutoArmor"));
        });
    }

    /** A re-equip (here from the cursor) under 50 ms after Bob was hit adds one point. */
    @Test
    void reEquipRightAfterDamageAddsToAutoTotem() throws Exception {
        timed(() -> {
            start();
            long t0 = now();
            run("give Bob TOTEM_OF_UNDYING offhand", "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "swap Bob",
                    "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "click Bob 36", "attack Alice Bob", "click Bob 45");
            fast(t0, 50);
            assertEquals(1, flags("AutoTotem", "after damage (corroboration) (vl=5)"));
        });
    }
}
