/*
 * Starts a fresh console server in a temporary directory for each test, with
 * flags.alert-cooldown-ms set to 0, and stops it afterwards. Scripted lines run through it, and
 * their output is joined into one string that the assertions search for player-tagged messages.
 * The tests cover the notify toggle and the replies to a missing or unknown argument and to
 * non-staff senders.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** /pelberia notify, and what the command says to a wrong argument or sender. */
class CommandsTest {

    /**
     * JUnit gives each test its own empty directory.
     */
    @TempDir Path dir;
    ConsoleServer s;

    @BeforeEach
    void start() throws Exception { s = TestServer.start(dir, "flags.alert-cooldown-ms=0"); }

    @AfterEach
    void stop() { s.stop(); }

    String run(String... lines) { return String.join("\n", TestServer.run(s, lines)); }

    @Test
    void notifyTogglesTheSendersNotifications() {
        // Sam turns notifications off before Bob's pitch of 95 flags. Sue still receives the
        // alert, and after her /staffmode Bob sees her leave.
        String out = run("join Sam op", "join Sue op", "join Bob", "chat Sam /pelberia notify",
            "move Bob 0.5 64 0.5 0 95", "chat Sue /staffmode");
        assertTrue(out.contains("[Sam] [PelbeRia] Notifications disabled."), out);
        assertTrue(out.contains("[Sue] [PelbeRia] Bob » IllegalPitch") && out.contains("[Flag] Bob | IllegalPitch"), out);
        assertTrue(out.contains("[Bob] Sue left the game"), out);
        // Sam must get neither the alert nor any line about Sue.
        assertFalse(out.contains("[Sam] [PelbeRia] Bob") || out.contains("[Sam] [PelbeRia] Sue"), out);

        // The upper-case argument still toggles notify. A pitch of 96 is a new move that flags
        // again and now reaches Sam.
        out = run("chat Sam /pelberia NOTIFY", "move Bob 0.5 64 0.5 0 96");
        assertTrue(out.contains("[Sam] [PelbeRia] Notifications enabled."), out);
        assertTrue(out.contains("[Sam] [PelbeRia] Bob » IllegalPitch"), out);
    }

    @Test
    void pelberiaGivesUsageAndRefusesNonStaff() {
        String out = run("join Sam op", "join Bob", "chat Sam /pelberia", "chat Sam /pelberia what",
            "chat Bob /pelberia notify", "console pelberia unban");
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts every match. That
        // comes to two here, for the missing argument and for "what".
        assertEquals(2, out.split("\\[Sam\\] \\[PelbeRia\\] Usage: /pelberia <notify\\|unban>", -1).length - 1, out);
        assertTrue(out.contains("[Bob] [PelbeRia] Only staff players can use this command."), out);
        assertTrue(out.contains("[CONSOLE] [PelbeRia] Only staff players can use this command."), out);
        assertFalse(out.contains("opens"), out);
    }
}
