/*
 * Builds scripts of text commands that move Bob, place blocks, equip boots or mount him, then
 * replays them and counts the flags each check raised. The scripts source feeds every check a
 * script whose final line is the one meant to trip it. The broken source puts a lawful move inside
 * a streak to show the count going back to zero. The allowed source holds moves vanilla play or
 * gear permits, which must flag nothing. Each test calls start() before running anything, so no
 * state carries over between cases.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The movement checks on Bob's moves, watched by the staff member Alice. */
class ChecksMovementTest extends ChecksBaseTest {

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the default locale is; x gets two
     * decimals, y four, and z is always 0.5. For example, mv(0.5, 64.7) gives "move Bob 0.50
     * 64.7000 0.5".
     */
    static String mv(double x, double y) {
        return String.format(Locale.ROOT, "move Bob %.2f %.4f 0.5", x, y);
    }

    /** Bob's moves from 0.5 64 0.5, one a tick, with dy(tick) for ticks 2..last after a rise to y0. */
    static List<String> air(double y0, int last, java.util.function.IntToDoubleFunction dy) {
        // Tick 1 is the jump straight to y0, so the loop below starts at tick 2.
        List<String> out = new ArrayList<>(List.of(mv(0.5, y0)));
        double y = y0;
        // y accumulates, so dy gives the change per tick, not a height. For example, air(66, 17, t
        // -> 0) gives 1 + 16 = 17 moves, all at y 66.
        for (int t = 2; t <= last; t++) out.add(mv(0.5, y += dy.applyAsDouble(t)));
        return out;
    }

    static List<String> with(List<String> setup, List<String> moves) {
        List<String> out = new ArrayList<>(setup);
        out.addAll(moves);
        return out;
    }

    static Arguments row(String check, String detail, List<String> lines) {
        return Arguments.of(check, detail, lines);
    }

    static Stream<Arguments> scripts() {
        List<String> jumps = new ArrayList<>();
        // Three jumps of 0.7 up and back to 64, six moves in all.
        for (int i = 0; i < 3; i++) jumps.addAll(List.of(mv(0.5, 64.7), mv(0.5, 64)));
        // Each list's last line is the move expected to raise the flag. HighJump takes the first
        // five jump moves, so it ends on the peak of the third jump.
        return Stream.of(
                row("Fly", "hover", air(66, 17, t -> 0)),
                row("Fly", "ascending", air(70, 20, t -> t <= 15 ? -0.1 : 0.1)),
                row("Fly", "motion prediction", air(70, 13, t -> t <= 7 ? -0.1 : t == 13 ? 0.06 : t % 2 == 0 ? 0.5 : 0)),
                row("Fly", "sustained altitude", air(70, 83, t -> t % 2 == 0 ? 0.04 : -0.06)),
                row("Spider", "wall climb", with(List.of("block 1 64 0 STONE", "block 1 65 0 STONE"),
                        times(6, i -> mv(0.5, 64 + 0.2 * i)))),
                row("Speed", "hard cap", times(3, i -> mv(0.5 + 0.8 * i, 64))),
                row("Speed", "sustained", times(39, i -> mv(0.5 + 0.3 * i, 64))),
                row("HighJump", "", jumps.subList(0, 5)),
                row("LongJump", "", times(4, i -> mv(0.5 + i, 64))),
                row("Step", "", List.of("block 0 64 0 STONE", "block 0 65 0 STONE", mv(0.5, 65), mv(0.5, 66))),
                row("Jesus", "", with(List.of("block 0 63 0 WATER"), times(30, i -> mv(0.5, 64)))),
                row("Glide", "", air(80, 29, t -> t % 2 == 0 ? -0.3 : 0)),
                row("LiquidSpeed", "", with(times(4, i -> "block " + i + " 64 0 WATER"), times(4, i -> mv(0.5 + 0.6 * i, 64)))),
                row("LadderSpeed", "", with(List.of("block 0 64 0 LADDER", "block 0 65 0 LADDER"),
                        times(4, i -> mv(0.5, 64 + 0.3 * i)))),
                row("WebSpeed", "", with(times(3, i -> "block " + (i - 1) + " 64 0 COBWEB"), times(5, i -> mv(0.5 + 0.2 * i, 64)))),
                row("IllegalPitch", "", List.of("move Bob 0.5 64 0.5 0 95")),
                row("Teleport", "", List.of(mv(40.5, 64))),
                row("EntitySpeed", "", with(List.of("mount Bob"), times(5, i -> mv(0.5 + 2 * i, 64)))));
    }

    /** Each check stays silent one move short of its count and alerts staff on the move that reaches it. */
    @ParameterizedTest(name = "{0} {1}")
    @MethodSource("scripts")
    void eachMovementCheckFlagsOnTheMoveThatReachesItsCount(String check, String detail, List<String> lines) throws Exception {
        start();
        // Everything but the trigger move runs first, so the next assertion can prove the check
        // waited for its full count.
        run(lines.subList(0, lines.size() - 1));
        assertEquals(0, flags(check, detail), "flagged one move early");
        // The trigger move runs alone, so out holds only the output it caused.
        List<String> out = run(lines.get(lines.size() - 1));
        // The message supplier lists Bob's flags and is only built if the assertion fails.
        assertEquals(1, flags(check, detail), () -> flagged("Bob").toString());
        assertTrue(alerted(out, check));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[INFO] [PelbeRia] [Flag] Bob | " + check + " | ")));
    }

    static Stream<Arguments> broken() {
        List<String> jumps = new ArrayList<>();
        // The third of the four jumps rises only 0.3, which splits the high jumps into a streak of
        // two and a streak of one.
        for (double h : new double[] {64.7, 64.7, 64.3, 64.7}) jumps.addAll(List.of(mv(0.5, h), mv(0.5, 64)));
        // The LiquidSpeed and EntitySpeed scripts shorten a late step, by 0.3 and 1.5 blocks, so
        // that one move inside the streak stays within the limit.
        return Stream.of(
                Arguments.of("HighJump", jumps),
                Arguments.of("LiquidSpeed", with(times(5, i -> "block " + i + " 64 0 WATER"),
                        times(5, i -> mv(0.5 + 0.6 * i - (i > 3 ? 0.3 : 0), 64)))),
                Arguments.of("EntitySpeed", with(List.of("mount Bob"), times(6, i -> mv(0.5 + 2 * i - (i > 4 ? 1.5 : 0), 64)))));
    }

    /** A move within the limit in the middle of a streak sets the count back to zero. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("broken")
    void aLegalMoveInsideAStreakStartsTheCountAgain(String check, List<String> lines) throws Exception {
        start();
        run(lines);
        assertEquals(0, flags(check));
    }

    static List<String> realJump() {
        List<String> out = new ArrayList<>();
        // Each tick dy loses 0.08 and is then scaled by 0.98. This traces 64.42 and then 64.7532,
        // because (0.42 - 0.08) * 0.98 = 0.3332.
        double y = 64, dy = 0.42;
        // The loop stops once the next step would land at or below 64, and the line after it adds
        // the landing at exactly 64.
        while (y + dy > 64) {
            out.add(mv(0.5, y += dy));
            dy = (dy - 0.08) * 0.98;
        }
        out.add(mv(0.5, 64));
        return out;
    }

    static Stream<Arguments> allowed() {
        return Stream.of(
                Arguments.of("a real jump", realJump()),
                Arguments.of("running on ice", with(List.of("block 1 63 0 ICE", "block 2 63 0 ICE"),
                        times(3, i -> mv(0.5 + 0.8 * i, 64)))),
                Arguments.of("fast run on blue ice", with(times(4, i -> "block " + i + " 63 0 BLUE_ICE"),
                        times(4, i -> mv(0.5 + i, 64)))),
                Arguments.of("steps onto a slab and stairs", List.of("block 0 64 0 STONE", "block 0 65 0 OAK_SLAB",
                        "block 0 66 0 STONE_STAIRS", mv(0.5, 65), mv(0.5, 66))),
                Arguments.of("water walk in frost walker boots", with(List.of("block 0 63 0 WATER",
                        "give Bob DIAMOND_BOOTS feet", "enchant Bob feet FROST_WALKER 1"), times(30, i -> mv(0.5, 64)))),
                Arguments.of("fast swim in depth strider boots", with(List.of("block 1 64 0 WATER", "block 2 64 0 WATER",
                        "give Bob DIAMOND_BOOTS feet", "enchant Bob feet DEPTH_STRIDER 3"), times(4, i -> mv(0.5 + 0.6 * i, 64)))));
    }

    /** Moves that vanilla play makes, or that the boots and blocks allow, flag nothing. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("allowed")
    void allowedMovesFlagNothing(String what, List<String> lines) throws Exception {
        start();
        run(lines);
        assertEquals(List.of(), flagged("Bob"));
    }

    /** Cancelled fall damage of 3 or more flags NoFall; less, or fall damage taken, does not. */
    @Test
    void cancelledFallDamageOfThreeOrMoreFlagsNoFall() throws Exception {
        start();
        // 2.9 cancelled is just under the threshold, and 5 is not cancelled but taken, so neither
        // of these may flag.
        run("damage Bob FALL 2.9 cancelled", "damage Bob FALL 5");
        assertEquals(0, flags("NoFall"));
        List<String> out = run("damage Bob FALL 3 cancelled");
        assertTrue(alerted(out, "NoFall"));
        // The flag text is matched only up to "(3", so the exact way the amount is formatted after
        // that does not matter.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[INFO] [PelbeRia] [Flag] Bob | NoFall | cancelled fall damage (3")));
    }
}
