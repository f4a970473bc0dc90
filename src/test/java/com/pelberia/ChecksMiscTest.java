package com.pelberia;

import static com.pelberia.ChecksMovementTest.mv;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

/** Eating, riding a boat, teleports and quitting; and the config values the checks read. */
class ChecksMiscTest extends ChecksBaseTest {

    /** The second meal eaten under a second after its eat start, and five rising or fast boat moves; a rising move on the ground doesn't count. */
    @Test
    void fastEatingAndBoatMovesAlertStaff() throws Exception {
        timed(() -> {
            start();
            long t0 = now();
            run("give Bob APPLE", "use Bob", "eat Bob");
            assertEquals(0, flags("FastEat"));
            List<String> out = run("give Bob APPLE", "use Bob", "eat Bob");
            fast(t0, 1000);
            assertTrue(alerted(out, "FastEat"));

            run("mount Bob");
            run(times(4, i -> "vmove Bob 0.5 " + (64 + 1.5 * i) + " 0.5"));
            run("vmove Bob 0.5 71.5 0.5 ground");
            run(times(4, i -> "vmove Bob 0.5 " + (71.5 + 1.5 * i) + " 0.5"));
            assertEquals(0, flags("VehicleFly"));
            assertTrue(alerted(run("vmove Bob 0.5 79 0.5"), "VehicleFly"));
            run(times(4, i -> "vmove Bob " + (0.5 + 5 * i) + " 79 0.5"));
            assertEquals(0, flags("VehicleSpeed"));
            assertTrue(alerted(run("vmove Bob 25.5 79 0.5"), "VehicleSpeed"));
        });
    }

    /** A teleport of exactly the maximum distance passes, one past it alerts staff. */
    @Test
    void teleportPastTheMaximumDistanceAlertsStaff() throws Exception {
        start();
        assertFalse(alerted(run("tp Bob 32.5 64 0.5"), "Teleport"));
        List<String> out = run("tp Bob 65 64 0.5");
        assertTrue(alerted(out, "Teleport"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[INFO] [PelbeRia] [Flag] Bob | Teleport | moved 32")));
    }

    /** A listed cause is not checked and frees moves for 0.5 s; a pearl throw frees them for 1.5 s. */
    @Test
    void exemptCausesAndPearlThrowsFreeTheNextMoves() throws Exception {
        timed(() -> {
            start();
            long t0 = now();
            run("tp Bob 100.5 64 0.5 COMMAND", "move Bob 140.5 64 0.5");
            fast(t0, 500);
            assertEquals(0, flags("Teleport"));
            run("wait 600", "move Bob 100.5 64 0.5");
            assertEquals(1, flags("Teleport"));
            t0 = now();
            run("pearl Bob", "wait 700", "move Bob 140.5 64 0.5");
            fast(t0, 1500);
            assertEquals(1, flags("Teleport"));
        });
    }

    /** State built up before a quit is gone after the player joins again. */
    @Test
    void quitDropsThePlayersCheckState() throws Exception {
        start();
        List<String> lines = new ArrayList<>(List.of("tp Alice 0.5 64 10.5", "block 0 40 0 DIAMOND_ORE",
                "block 10 40 0 DIAMOND_ORE", "block 20 40 0 DIAMOND_ORE",
                mv(0.5, 64.7), mv(0.5, 64), mv(0.5, 64.7), mv(0.5, 64), "attack Bob Alice", "attack Bob Alice",
                "give Bob TOTEM_OF_UNDYING offhand", "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "swap Bob",
                "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "click Bob 45 NUMBER_KEY 0",
                "give Bob APPLE", "use Bob", "eat Bob", "pearl Bob",
                "break Bob 0 40 0", "break Bob 10 40 0", "break Bob 1 63 0", "break Bob 2 63 0"));
        run(lines);
        List<String> checks = List.of("HighJump", "Reach", "AutoTotem", "FastEat", "Nuker", "Xray", "Teleport");
        for (String check : checks) assertEquals(0, flags(check), check);
        run("quit Bob", "join Bob", "break Bob 20 40 0", mv(0.5, 64.7), mv(0.5, 64), "attack Bob Alice",
                "give Bob TOTEM_OF_UNDYING 0", "totem Bob", "swap Bob", "give Bob APPLE", "use Bob", "eat Bob",
                "move Bob 40.5 64 0.5");
        for (String check : checks) assertEquals(check.equals("Teleport") ? 1 : 0, flags(check), check);
    }

    /** Every check setting in config.yml is read: distance, angles, hit window, self-damage and the xray ones. */
    @Test
    void checkSettingsAreHonoured() throws Exception {
        start("checks.teleport.max-distance=10", "checks.killaura.max-angle-deg=120", "checks.killaura.cps-window-ms=0",
                "checks.bowaimbot.max-angle-deg=60", "checks.bowaimbot.self-damage=2", "checks.xray.debug=true",
                "checks.xray.hidden-vein-threshold=1");
        run("tp Bob 15.5 64 0.5");
        assertEquals(1, flags("Teleport"));
        run("tp Bob 0.5 64 0.5", "tp Alice 2.5 64 0.5", "attack Bob Alice", "attack Bob Alice");
        assertEquals(0, flags("KillAura"));
        run("tp Alice 0.5 64 10.5", "shoot Bob 3 0 3", "shoot Bob 3 0 0", "shoot Bob 3 0 0");
        assertEquals(2, flags("BowAimbot", "off-target"));
        assertEquals(18, player("Bob").getHealth());
        List<String> out = run("block 0 40 0 DIAMOND_ORE", "break Bob 0 40 0");
        assertEquals(1, flags("Xray", "mined 1 hidden"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[INFO] [PelbeRia] [XrayDebug] Bob mined DIAMOND_ORE vein")));
    }

    /** Creative players' moves, breaks and clicks are not checked, nor the clicks of players with pelberia.bypass. */
    @Test
    void creativeAndBypassPlayersAreNotChecked() throws Exception {
        start("checks.xray.hidden-vein-threshold=1");
        run("join Carl perm=pelberia.bypass");
        run(ChecksInventoryTest.clicks("Carl"));
        player("Bob").setGameMode(GameMode.CREATIVE);
        run(ChecksMovementTest.air(66, 17, t -> 0));
        run(mv(40.5, 64), "block 0 40 0 DIAMOND_ORE", "break Bob 0 40 0");
        run(ChecksInventoryTest.clicks("Bob"));
        assertEquals(List.of(), flagged("Bob"));
        assertEquals(List.of(), flagged("Carl"));
        assertEquals(0, plugin().getXrayChecks().getValuableOresMined(id("Bob")));
    }
}
