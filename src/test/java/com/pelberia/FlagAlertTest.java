/*
 * Checks flag alerts. A pitch-95 move reaches ops, pelberia.staff holders and the console log, but
 * not the flagged player. Repeats inside the cooldown are counted without a message, and flags
 * leave the compass menu after their TTL.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Flag alerts, their cooldown and their expiry. */
class FlagAlertTest {

    @TempDir Path dir;

    static String run(ConsoleServer s, String... lines) { return String.join("\n", TestServer.run(s, lines)); }

    @Test
    void flagAlertsStaffAndIsLogged() throws Exception {
        ConsoleServer s = TestServer.start(dir);
        try {
            // Sam is only an op and Ann only has pelberia.staff, so both routes to staff must get
            // the alert.
            String out = run(s, "join Sam op", "join Ann perm=pelberia.staff", "join Bob", "move Bob 0.5 64 0.5 0 95");
            assertTrue(out.contains("[Sam] [PelbeRia] Bob » IllegalPitch pitch=95.0 (vl=1)"), out);
            assertTrue(out.contains("[Ann] [PelbeRia] Bob » IllegalPitch pitch=95.0 (vl=1)"), out);
            assertTrue(out.contains("[INFO] [PelbeRia] [Flag] Bob | IllegalPitch | pitch=95.0 (vl=1)"), out);
            assertFalse(out.contains("[Bob] [PelbeRia]"), out);
        } finally {
            s.stop();
        }
    }

    @Test
    void repeatsInsideTheCooldownAreRecordedNotSentAndFlagsExpire() throws Exception {
        // The short cooldown and TTL keep the waits below brief.
        ConsoleServer s = TestServer.start(dir, "flags.alert-cooldown-ms=600", "flags.ttl-seconds=2");
        try {
            String out = run(s, "join Sam op", "join Bob", "move Bob 0.5 64 0.5 0 95", "move Bob 0.5 64 0.5 0 96");
            assertTrue(out.contains("[Sam] [PelbeRia] Bob » IllegalPitch pitch=95.0"), out);
            assertFalse(out.contains("pitch=96.0"), out);
            // 650 ms passes the 600 ms cooldown, so the third flag is sent, and vl=3 shows that
            // the unsent second one was still counted.
            out = run(s, "wait 650", "move Bob 0.5 64 0.5 0 97");
            assertTrue(out.contains("[Sam] [PelbeRia] Bob » IllegalPitch pitch=97.0 (vl=3)"), out);

            out = run(s, "chat Sam /staffmode", "hold Sam 4", "use Sam");
            assertTrue(out.contains("\"Bob\" | Flags: 3 |   • IllegalPitch x3"), out);
            // 2300 ms outlasts the 2 s TTL, so the reopened menu holds only the empty-state
            // barrier and no player heads.
            out = run(s, "close Sam", "wait 2300", "use Sam");
            assertTrue(out.contains("  22: BARRIER \"No recent flags\""), out);
            assertFalse(out.contains("PLAYER_HEAD"), out);
        } finally {
            s.stop();
        }
    }
}
