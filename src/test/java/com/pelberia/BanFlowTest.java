/*
 * Runs the ban and unban workflows end to end on a scripted server. Each test starts a fresh
 * server in its own temporary folder, feeds it script lines such as join, chat, click, move, wait
 * and bans, and asserts on the captured output text. Sam drives the flows, Sue is staff who still
 * receives broadcasts, and Ned is staff who turned notifications off. The tests cover the compass
 * ban flow, typed duration and reason, cancelling, refusals, login refusal, and the unban menu.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** The ban flow from the compass, login refusal of banned players, /pelberia unban. */
class BanFlowTest {

    @TempDir Path dir;
    ConsoleServer s;

    /**
     * The server starts with the alert cooldown set to 0, passed as a setting string.
     */
    @BeforeEach
    void start() throws Exception { s = TestServer.start(dir, "flags.alert-cooldown-ms=0"); }

    @AfterEach
    void stop() { s.stop(); }

    /**
     * Joins the output lines into one string, so an assertion can look for text anywhere in it.
     */
    String run(String... lines) { return String.join("\n", TestServer.run(s, lines)); }

    /**
     * Bukkit's exact-name lookup returns null once the player is offline.
     */
    Player player(String name) { return s.plugin().getServer().getPlayerExact(name); }

    /** Sam, in staff mode with the compass in hand, right-clicks the head in that slot. */
    String startFlow(int head) { return run("use Sam", "click Sam " + head + " RIGHT"); }

    /** From the duration menu: 1 Hour, Combat, KillAura, which opens the confirm menu. */
    String presetsToConfirm() { return run("click Sam 11", "click Sam 12", "click Sam 10"); }

    /**
     * Adds the ban straight to Bukkit's profile ban list, bypassing the menus; a null expiry means
     * permanent. The player must be online when this is called, and quitting afterwards makes the
     * next join pass through the login check.
     */
    void ban(String name, Date expires, String source) {
        PlayerProfile profile = player(name).getPlayerProfile();
        Bukkit.<BanList<PlayerProfile>>getBanList(BanList.Type.PROFILE).addBan(profile, "[PelbeRia] " + name + " cheats", expires, source);
        run("quit " + name);
    }

    @Test
    void banFlowBansKicksAndRefusesTheLogin() throws Exception {
        run("join Sam op", "join Sue op", "join Ned op", "join Bob", "chat Ned /pelberia notify",
            "move Bob 0.5 64 0.5 0 95", "chat Sam /staffmode", "hold Sam 4");
        String out = startFlow(0) + presetsToConfirm();
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Select Category\"") && out.contains("Target: Bob\" | Duration: 1 Hour"), out);
        // The category chosen in the second click opens its own 54-slot menu, where the third
        // click picks the reason.
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Combat\" (54 slots)"), out);
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Confirm Ban\"") && out.contains("Reason: KillAura hacking"), out);

        // Slot 11 of the confirm menu confirms the ban: Bob is kicked, Sam is told, Sue sees the
        // broadcast, Ned does not, and the console logs it.
        out = run("click Sam 11", "bans");
        String reason = "[PelbeRia] KillAura hacking (duration: 1 Hour)";
        assertTrue(out.contains("[Bob] kicked: ███████ PelbeRia") && out.contains("[Bob] Reason: " + reason), out);
        assertTrue(out.contains("[Sam] [PelbeRia] ✖ Banned Bob for 1 Hour — KillAura hacking"), out);
        assertTrue(out.contains("[Sue] [PelbeRia] Sam banned Bob (1 Hour, KillAura hacking)"), out);
        assertFalse(out.contains("[Ned] [PelbeRia] Sam banned"), out);
        assertTrue(out.contains("[INFO] [PelbeRia] [Ban] Sam banned Bob (1 Hour, KillAura hacking) via PROFILE-ban"), out);
        Matcher m = Pattern.compile("  Bob \\| " + Pattern.quote(reason) + " \\| PelbeRia \\| (.+)").matcher(out);
        assertTrue(m.find(), out);
        // The bans listing prints the expiry as local time to the second; it must fall within
        // 60_000 ms (one minute) of 3_600_000 ms (one hour) from now.
        long in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.group(1)).getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(in - 3_600_000L) < 60_000L, m.group(1));

        // Rejoining is refused with the same screen and reason as the kick.
        out = run("join Bob");
        assertTrue(out.contains("[Bob] login refused: ███████ PelbeRia") && out.contains("[Bob] Reason: " + reason), out);
        assertTrue(out.contains("[Bob] Appeal at: your-server.example/appeal"), out);
    }

    @Test
    void typedDurationAndReasonAreTakenFromChat() {
        run("join Sam op", "join Bob", "move Bob 0.5 64 0.5 0 95", "chat Sam /staffmode", "hold Sam 4");
        startFlow(0);
        // Slot 22 of the duration menu asks for a typed duration. 0m matches the pattern but gives
        // 0 ms, so it is rejected and the flow keeps waiting; the wait lets the main-thread task
        // run first.
        String out = run("click Sam 22", "chat Sam 0m", "wait 200");
        assertTrue(out.contains("[Sam] [PelbeRia] Type the ban duration in chat (e.g. 30m, 5h, 2d, 1w) — or type 'cancel'."), out);
        assertTrue(out.contains("[Sam] [PelbeRia] Invalid duration — use e.g. 30m, 5h, 2d, 1w, or type 'cancel'."), out);
        // No <Sam> line shows the typed text was kept out of public chat.
        assertFalse(out.contains("<Sam>"), out);

        out = run("chat Sam 2d", "wait 200");
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Select Category\"") && out.contains("Target: Bob\" | Duration: 2d"), out);
        // Slot 22 of the category menu asks for a typed reason.
        out = run("click Sam 22", "chat Sam alt account", "wait 200");
        assertTrue(out.contains("[Sam] [PelbeRia] Type the ban reason in chat"), out);
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Confirm Ban\"") && out.contains("Reason: alt account"), out);
        assertFalse(out.contains("<Sam>"), out);

        out = run("chat Sam gg", "click Sam 11", "bans");
        // Once neither typed value is awaited, chat such as gg reaches other players again.
        assertTrue(out.contains("[Bob] <Sam> gg"), out);
        // The typed duration is shown by its short label, here 2d.
        assertTrue(out.contains("  Bob | [PelbeRia] alt account (duration: 2d) | PelbeRia | "), out);
    }

    @Test
    void cancelByChatOrButtonEndsTheFlow() {
        run("join Sam op", "join Bob", "move Bob 0.5 64 0.5 0 95", "chat Sam /staffmode", "hold Sam 4");
        startFlow(0);
        // CANCEL matches regardless of case; after it, 2d is ordinary chat and no menu opens.
        String out = run("click Sam 22", "chat Sam CANCEL", "wait 200", "chat Sam 2d", "wait 200");
        assertTrue(out.contains("[Sam] Ban flow cancelled.") && out.contains("[Bob] <Sam> 2d"), out);
        assertFalse(out.contains("opens"), out);

        startFlow(0);
        presetsToConfirm();
        // Slot 15 of the confirm menu is the cancel button: no ban is added and nobody is kicked.
        out = run("click Sam 15", "bans");
        assertTrue(out.contains("[Sam] Ban flow cancelled.") && out.contains("profile bans: 0"), out);
        assertFalse(out.contains("kicked"), out);
    }

    @Test
    void banFlowRefusesOpsStaffWithoutAdminAndIncompleteFlows() {
        // Sam has only pelberia.staff, with no op or admin; the spaced moves order the heads
        // newest first: Bob in slot 0, Sue in 1, Opal in 2.
        run("join Sam perm=pelberia.staff", "join Sue perm=pelberia.staff", "join Opal op", "join Bob",
            "move Opal 0.5 64 0.5 0 95", "wait 20", "move Sue 0.5 64 0.5 0 95", "wait 20", "move Bob 0.5 64 0.5 0 95",
            "chat Sam /staffmode", "hold Sam 4");
        startFlow(2);
        presetsToConfirm();
        String out = run("click Sam 11");
        assertTrue(out.contains("[Sam] [PelbeRia] Cannot ban Opal — target is an operator (OP-protected)."), out);
        startFlow(1);
        presetsToConfirm();
        out = run("click Sam 11");
        assertTrue(out.contains("[Sam] [PelbeRia] Cannot ban another staff member without pelberia.admin."), out);
        startFlow(0);
        presetsToConfirm();
        // Cancelling through the manager while the confirm menu stays open leaves slot 11 with no
        // flow to confirm.
        PelbeRia.getInstance().getPunishmentManager().cancelFlow(player("Sam").getUniqueId());
        out = run("click Sam 11", "bans");
        assertTrue(out.contains("[Sam] Ban flow incomplete — missing duration or reason."), out);
        assertTrue(out.contains("profile bans: 0") && !out.contains("kicked"), out);
    }

    @Test
    void loginIsRefusedOnlyForLivePelbeRiaBans() {
        run("join Bob", "join Cal", "join Dee");
        ban("Bob", null, "Console");
        ban("Cal", new Date(System.currentTimeMillis() + 300), "PelbeRia");
        ban("Dee", null, "pelberia");
        // Bob's ban has another source, and Cal's expires after 300 ms, which the 400 ms wait
        // outlasts. Dee's source is pelberia in lower case, matched without regard to case, so
        // only Dee is refused.
        String out = run("wait 400", "join Bob", "join Cal", "join Dee");
        assertFalse(out.contains("[Bob] login refused") || out.contains("[Cal] login refused"), out);
        assertTrue(out.contains("[Dee] login refused: ███████ PelbeRia") && out.contains("[Dee] Reason: [PelbeRia] Dee cheats"), out);
    }

    @Test
    void unbanListsPelbeRiaBansAndPardons() {
        String out = run("join Sam op", "join Sue op", "join Ned op", "join Bob", "join Cal",
            "chat Ned /pelberia notify", "chat Sam /pelberia unban");
        // With no PelbeRia bans, the menu shows a single barrier in slot 22.
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Banned Players\" (54 slots)") && out.contains("  22: BARRIER \"No PelbeRia bans\""), out);
        ban("Bob", null, "PelbeRia");
        ban("Cal", null, "Console");
        out = run("chat Sam /pelberia unban", "click Sam 0");
        // Only bans whose source is PelbeRia are listed, so Cal's console ban is absent; clicking
        // a head opens the confirm menu.
        assertTrue(out.contains("  0: PLAYER_HEAD \"Bob\" | Reason: [PelbeRia] Bob cheats | Expires: Permanent"), out);
        assertTrue(out.contains("Total PelbeRia bans: 1") && !out.contains("\"Cal\""), out);
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Confirm Unban\""), out);
        out = run("click Sam 15", "bans");
        // Cancelling the unban keeps both bans.
        assertTrue(out.contains("[Sam] Unban cancelled.") && out.contains("profile bans: 2"), out);

        out = run("chat Sam /pelberia unban", "click Sam 0", "click Sam 11", "bans", "join Bob");
        assertTrue(out.contains("[Sam] [PelbeRia] ✓ Unbanned Bob") && out.contains("[Sue] [PelbeRia] Sam unbanned Bob"), out);
        assertTrue(out.contains("[INFO] [PelbeRia] [Unban] Sam unbanned Bob") && !out.contains("[Ned] [PelbeRia] Sam unbanned"), out);
        // After the unban, Bob joins freely and only Cal's ban remains.
        assertTrue(out.contains("profile bans: 1") && !out.contains("login refused"), out);
    }

    @Test
    void eachStaffMemberUnbansTheHeadTheyPicked() {
        run("join Sam op", "join Sue op", "join Bob", "join Cal");
        ban("Bob", null, "PelbeRia");
        ban("Cal", null, "PelbeRia");
        // Sam picks Bob, then Sue picks Cal before Sam confirms.
        String out = run("chat Sam /pelberia unban", "click Sam 0", "chat Sue /pelberia unban", "click Sue 1", "click Sam 11", "bans");
        // The pick is kept per staff member: Sue's later pick of Cal does not replace Sam's, so
        // Sam's confirm unbans Bob and Cal stays banned.
        assertTrue(out.contains("[Sam] [PelbeRia] ✓ Unbanned Bob") && out.contains("  Cal | "), out);
    }
}
