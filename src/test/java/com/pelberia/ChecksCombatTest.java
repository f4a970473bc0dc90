package com.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.pelberia.checks.BowAimbotPunisher;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Bob attacks and shoots at Alice, who stands in front of him (he faces +z). */
class ChecksCombatTest extends ChecksBaseTest {

    /** Over 20 hits a second, hits under 90 ms apart, an off-angle hit and far hits alert staff. */
    @Test
    void combatChecksFlagClickRateHitIntervalAngleAndReach() throws Exception {
        timed(() -> {
            start();
            run("tp Alice 0.5 64 2.5");
            long t0 = now();
            List<String> out = run(times(22, i -> "attack Bob Alice"));
            assertEquals(0, flags("AutoClicker"));
            List<String> last = run("attack Bob Alice");
            fast(t0, 1000);
            assertTrue(alerted(out, "KillAura"));
            assertTrue(alerted(last, "AutoClicker"));
            assertEquals(0, flags("KillAura", "off-target"));

            run("tp Alice 0.5 64 -1.5", "attack Bob Alice");
            assertEquals(1, flags("KillAura", "off-target (vl=1)"));
            run("tp Alice 0.5 64 5.5", "attack Bob Alice", "attack Bob Alice");
            assertEquals(0, flags("Reach"));
            assertTrue(alerted(run("attack Bob Alice"), "Reach"));
            assertEquals(1, flags("Reach", " blocks (vl=3)"));
        });
    }

    /** KillAura measures each hit from the one before: 150 ms apart is fine, the next hit at once is not. */
    @Test
    void killAuraFlagsOnlyHitsInsideTheWindow() throws Exception {
        timed(() -> {
            start();
            run("tp Alice 0.5 64 2.5", "attack Bob Alice", "wait 150", "attack Bob Alice", "wait 150");
            assertEquals(0, flags("KillAura"));
            long t0 = now();
            run("attack Bob Alice", "attack Bob Alice");
            fast(t0, 90);
            assertEquals(1, flags("KillAura", "attack interval"));
        });
    }

    /**
     * Reach needs three far hits in a row; a hit in range starts the count again. It is measured to the
     * target's hitbox: Alice's eye 3.6 blocks away is in range, her hitbox being 3.3 away.
     */
    @Test
    void reachCountsOnlyFarHitsInARow() throws Exception {
        start();
        run("tp Alice 0.5 64 5.5", "attack Bob Alice", "attack Bob Alice",
                "tp Alice 0.5 64 3.5", "attack Bob Alice", "tp Alice 0.5 64 5.5", "attack Bob Alice", "attack Bob Alice",
                "tp Alice 0.5 64 4.1", "attack Bob Alice");
        assertEquals(0, flags("Reach"));
    }

    /** The second shot inside 200 ms is a BowAimbot rapid fire, the fourth quick shot a FastBow. */
    @Test
    void quickShotsFlagBowAimbotAndFastBow() throws Exception {
        timed(() -> {
            start();
            run("tp Alice 0.5 64 10.5");
            long t0 = now();
            assertFalse(alerted(run("shoot Bob"), "BowAimbot"));
            List<String> second = run("wait 1", "shoot Bob");
            run("wait 1", "shoot Bob");
            assertEquals(0, flags("FastBow"));
            List<String> fourth = run("wait 1", "shoot Bob");
            fast(t0, 200);
            assertTrue(alerted(second, "BowAimbot"));
            assertTrue(alerted(fourth, "FastBow"));
            assertEquals(3, flags("BowAimbot", "rapid bow fire"));
        });
    }

    /**
     * The arrows of a multishot volley are shot in one millisecond and count as one shot. A volley that
     * happens to straddle a millisecond makes 1 ms gaps, so only 0 ms gaps are looked for.
     */
    @Test
    void multishotVolleysFlagNoRapidFire() throws Exception {
        start();
        Player bob = player("Bob");
        for (int volley = 0; volley < 2; volley++) {
            run("wait 300");
            for (int arrow = 0; arrow < 3; arrow++)
                plugin().getServer().getPluginManager().callEvent(new EntityShootBowEvent(bob, new Arrow(bob.getEyeLocation())));
        }
        assertEquals(0, flags("FastBow", " 0ms after"));
        assertEquals(0, flags("BowAimbot", "(0ms between"));
    }

    /**
     * An arrow far off the player Bob looks at flags; the second such shot in a row is punished: arrow removed,
     * Bob hurt with the hit sound, a marked arrow sent back at his eye. An on-target shot resets the count.
     */
    @Test
    void secondOffTargetShotInARowIsPunished() throws Exception {
        start();
        run("tp Alice 0.5 64 10.5");
        List<String> out = run("shoot Bob 3 0 0", "shoot Bob", "shoot Bob 3 0 0");
        assertEquals(2, flags("BowAimbot", "off-target (vl=1)"));
        assertTrue(out.stream().noneMatch(l -> l.contains("(sound)")));
        assertEquals(20, player("Bob").getHealth());

        out = run("shoot Bob 3 0 0");
        assertTrue(out.contains("[Bob] (sound) ENTITY_ARROW_HIT_PLAYER"));
        assertEquals(14, player("Bob").getHealth());
        List<Arrow> arrows = plugin().getServer().getWorlds().get(0).getEntities().stream()
                .filter(e -> e instanceof Arrow).map(e -> (Arrow) e).toList();
        assertEquals(2, arrows.stream().filter(a -> a.getVelocity().getX() == 3).count(), "the punished arrow is removed");
        List<Arrow> marked = arrows.stream()
                .filter(a -> a.getPersistentDataContainer().has(BowAimbotPunisher.REFLECTED_KEY, PersistentDataType.BYTE)).toList();
        assertEquals(1, marked.size());
        assertEquals(-1.5, marked.get(0).getLocation().getZ(), 1e-9);
        assertEquals(1.6, marked.get(0).getVelocity().getZ(), 1e-9);
    }
}
