/*
 * Drives staff mode through console lines, with a MONITOR probe reporting whether each right-click
 * stayed cancelled. Entering stores inventory, health, food and level, and hands out the vanish
 * dye, freeze tool, flag compass and teleport head, which act only in staff mode. Leaving or
 * quitting restores the player and frees anyone they froze.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.*;

import com.pelberia.managers.StaffManager;

import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Staff mode, vanish, freeze, the teleport tool, the flag compass, public calls. */
class StaffModeTest {

    @TempDir Path dir;
    ConsoleServer s;

    /** Prints whether a right-click ended cancelled: a tool's right-click must be, so it is never placed. */
    public static class Probe implements Listener {
        /**
         * MONITOR handlers run after every other priority, so the printed flag is the final state
         * the plugin's listeners left.
         */
        @EventHandler(priority = EventPriority.MONITOR)
        public void use(PlayerInteractEvent e) { ConsoleServer.print("probe: use cancelled=" + e.isCancelled()); }

        @EventHandler(priority = EventPriority.MONITOR)
        public void useOn(PlayerInteractEntityEvent e) { ConsoleServer.print("probe: useon cancelled=" + e.isCancelled()); }
    }

    @BeforeEach
    void start() throws Exception {
        s = TestServer.start(dir);
        s.plugin().getServer().getPluginManager().registerEvents(new Probe(), s.plugin());
    }

    @AfterEach
    void stop() { s.stop(); }

    String run(String... lines) { return String.join("\n", TestServer.run(s, lines)); }

    Player player(String name) { return s.plugin().getServer().getPlayerExact(name); }

    @Test
    void staffModeSavesToolsUpAndRestoresOnExit() {
        // Puts a sword in slot 3, a helmet on the head and a shield in the offhand, and takes 4
        // lava damage, so health is 16.0 before staff mode.
        run("join Sam op", "join Bob", "give Sam DIAMOND_SWORD 3", "give Sam IRON_HELMET head", "give Sam SHIELD offhand",
            "damage Sam LAVA 4");
        // Food 7 and level 5 are the values that exit must bring back.
        player("Sam").setFoodLevel(7);
        player("Sam").setLevel(5);
        String on = run("chat Sam /staffmode", "state Sam", "inv Sam");
        assertTrue(on.contains("[Sam] [Staff Mode] Enabled — you are vanished & in creative."), on);
        assertTrue(on.contains("[Sam] Slot 8: Player head — right-click to teleport to a RANDOM online player."), on);
        assertTrue(on.contains("gamemode=CREATIVE") && on.contains("unseen-by=Bob"), on);
        for (String tool : new String[] {"0: GREEN_DYE \"Vanish: ON\"", "1: PACKED_ICE \"Freeze Tool\"",
                "4: COMPASS \"PelbeRia Flag Tracker\"", "8: PLAYER_HEAD \"Teleport Tool\""})
            assertTrue(on.contains("  " + tool), tool);
        assertFalse(on.contains("DIAMOND") || on.contains("IRON_HELMET") || on.contains("SHIELD"), on);

        // These are changed inside staff mode; the exit check below expects 7 and 5 again, so
        // these values must be dropped.
        player("Sam").setFoodLevel(20);
        player("Sam").setLevel(0);
        // The 10 damage and the STONE taken in staff mode must not survive exit: health returns to
        // 16.0 and STONE is absent.
        String off = run("damage Sam LAVA 10", "give Sam STONE 5", "chat Sam /staffmode", "state Sam", "inv Sam");
        assertTrue(off.contains("[Sam] [Staff Mode] Disabled — your inventory has been restored."), off);
        assertTrue(off.contains("gamemode=SURVIVAL health=16.0 food=7 level=5"), off);
        // Leaving vanish shows Bob a join message, mirroring the fake leave shown on entry.
        assertTrue(off.contains("unseen-by=none") && off.contains("[Bob] Sam joined the game"), off);
        assertTrue(off.contains("  3: DIAMOND_SWORD") && off.contains("  head: IRON_HELMET") && off.contains("  offhand: SHIELD"), off);
        assertFalse(off.contains("STONE") || off.contains("DYE") || off.contains("COMPASS"), off);
    }

    @Test
    void staffModeRefusesConsoleAndNonStaff() {
        // The console and a player without staff rights both get the refusal, and Bob stays in
        // SURVIVAL.
        String out = run("join Bob", "console staffmode", "chat Bob /staffmode", "state Bob");
        assertTrue(out.contains("[CONSOLE] [PelbeRia] Only staff players can use staff mode."), out);
        assertTrue(out.contains("[Bob] [PelbeRia] Only staff players can use staff mode."), out);
        assertTrue(out.contains("gamemode=SURVIVAL"), out);
    }

    @Test
    void vanishHidesFromNonStaffAndTheDyeToggles() {
        // Sue is an op, so she still sees Sam; Carl joins after vanish began and is still hidden
        // from, so vanish also covers later joiners.
        String out = run("join Sam op", "join Sue op", "join Bob", "chat Sam /staffmode", "join Carl",
            "sees Bob Sam", "sees Sue Sam", "sees Carl Sam");
        assertTrue(out.contains("[Bob] Sam left the game"), out);
        assertTrue(out.contains("[Sue] [PelbeRia] Sam entered vanish (fake leave broadcast)."), out);
        assertTrue(out.contains("[INFO] [PelbeRia] [Vanish] Sam entered vanish (fake leave broadcast)."), out);
        // Staff get the notice in place of the fake leave message.
        assertFalse(out.contains("[Sue] Sam left"), out);
        assertTrue(out.contains("Bob cannot see Sam") && out.contains("Sue can see Sam") && out.contains("Carl cannot see Sam"), out);

        // Slot 0 is the vanish dye; using it turns vanish off, cancels the click and shows Sam to
        // Carl with a join message.
        out = run("hold Sam 0", "use Sam", "inv Sam", "sees Carl Sam");
        assertTrue(out.contains("[Sam] (action bar) Vanish OFF") && out.contains("probe: use cancelled=true"), out);
        assertFalse(out.contains("Teleported"), out);
        assertTrue(out.contains("[Carl] Sam joined the game") && out.contains("[Sue] [PelbeRia] Sam exited vanish"), out);
        assertTrue(out.contains("  0: GRAY_DYE \"Vanish: OFF\"") && out.contains("Carl can see Sam"), out);

        // A second use turns vanish back on and swaps the dye back to green.
        out = run("use Sam", "inv Sam", "sees Bob Sam");
        assertTrue(out.contains("[Sam] (action bar) Vanish ON") && out.contains("  0: GREEN_DYE \"Vanish: ON\""), out);
        assertTrue(out.contains("Bob cannot see Sam"), out);

        // After quitting and rejoining, Sam is visible to Bob, and no join message for Sam is
        // printed.
        out = run("quit Sam", "join Sam op", "sees Bob Sam");
        assertTrue(out.contains("Bob can see Sam") && !out.contains("Sam joined the game"), out);
    }

    @Test
    void freezeToolHoldsAPlayerInPlaceButNotAnOp() {
        // Opal is an op, used below to check that operators can't be frozen.
        run("join Sam op", "join Bob", "join Opal op", "chat Sam /staffmode", "hold Sam 1");
        // Bob turns to yaw 90 in place, then tries to step to x=0.7; he stays at 0.5 yet keeps yaw
        // 90, so freezing stops movement but not looking around.
        String out = run("use Sam", "useon Sam Bob", "move Bob 0.5 64 0.5 90 30", "move Bob 0.7 64 0.5", "state Bob");
        assertTrue(out.contains("probe: use cancelled=true") && out.contains("probe: useon cancelled=true"), out);
        assertTrue(out.contains("[Bob] [PelbeRia] You have been frozen by staff.") && out.contains("[Sam] [PelbeRia] Froze Bob"), out);
        assertTrue(out.contains("location=0.50,64.00,0.50"), out);
        assertEquals(90f, player("Bob").getLocation().getYaw());

        // Right-clicking an already frozen player unfreezes him, so the freeze tool toggles.
        out = run("useon Sam Opal", "useon Sam Bob", "move Bob 0.7 64 0.5", "state Bob");
        assertTrue(out.contains("[Sam] [PelbeRia] Cannot freeze an operator."), out);
        assertTrue(out.contains("[Sam] [PelbeRia] Unfroze Bob") && out.contains("[Bob] [PelbeRia] You have been unfrozen."), out);
        assertTrue(out.contains("location=0.70,64.00,0.50"), out);

        // With slot 4 (the compass) held instead, right-clicking Bob does not freeze him: freezing
        // needs the freeze tool in hand.
        out = run("hold Sam 4", "useon Sam Bob");
        assertFalse(out.contains("Froze"), out);
    }

    @Test
    void frozenPlayersAreReleasedWhenTheirStaffLeaves() {
        run("join Sam op", "join Bob", "chat Sam /staffmode", "hold Sam 1", "useon Sam Bob");
        // Leaving staff mode releases Bob, and his next move goes through to x=0.7.
        String out = run("chat Sam /staffmode", "move Bob 0.7 64 0.5", "state Bob");
        assertTrue(out.contains("[Bob] [PelbeRia] You have been unfrozen (staff logged out).") && out.contains("location=0.70"), out);

        run("chat Sam /staffmode", "hold Sam 1", "useon Sam Bob");
        out = run("quit Sam", "move Bob 0.9 64 0.5", "state Bob");
        assertTrue(out.contains("[Bob] [PelbeRia] You have been unfrozen (staff logged out).") && out.contains("location=0.90"), out);
    }

    @Test
    void teleportToolGoesToAnotherPlayer() {
        // Slot 8 is the teleport head; alone on the server, Sam gets the no-target message, and
        // the click is still cancelled.
        String out = run("join Sam op", "chat Sam /staffmode", "hold Sam 8", "use Sam");
        assertTrue(out.contains("[Sam] No other players online to teleport to.") && out.contains("probe: use cancelled=true"), out);
        // Bob is the only other player, so the random pick must be him; Sam ends at Bob's spot,
        // 20.5, 64, 20.5.
        out = run("join Bob", "tp Bob 20.5 64 20.5 PLUGIN", "use Sam", "state Sam");
        assertTrue(out.contains("[Sam] Teleported to Bob") && out.contains("location=20.50,64.00,20.50"), out);
        assertFalse(out.contains("Vanish"), out);
    }

    @Test
    void toolsDoNothingOutsideStaffMode() {
        run("join Sam op", "join Bob");
        // The same tool items are put into the hotbar of a player who is not in staff mode.
        StaffManager sm = PelbeRia.getInstance().getStaffManager();
        PlayerInventory inv = player("Sam").getInventory();
        inv.setItem(0, sm.makeVanishDye(false));
        inv.setItem(1, sm.makeFreezeTool());
        inv.setItem(4, sm.makeCompass());
        inv.setItem(8, sm.makeTpTool());
        String out = run("use Sam", "hold Sam 1", "useon Sam Bob", "hold Sam 4", "use Sam", "hold Sam 8", "use Sam", "sees Bob Sam");
        // No message to Sam or Bob and no vanish: the handlers check staff mode, not just the
        // item.
        assertFalse(out.contains("[Sam] ") || out.contains("[Bob] "), out);
        assertTrue(out.contains("Bob can see Sam"), out);
    }

    @Test
    void compassListsFlaggedPlayersNewestFirst() {
        // Bob is flagged twice, then 20 ms later Carl once, so Carl's flag is the newest; the
        // plain compass in slot 5 serves the check below.
        run("join Sam op", "join Bob", "join Carl", "tp Bob 10.5 64 10.5 PLUGIN",
            "move Bob 10.5 64 10.5 0 95", "move Bob 10.5 64 10.5 0 96", "wait 20", "move Carl 0.5 64 0.5 0 95",
            "chat Sam /staffmode", "give Sam COMPASS 5", "hold Sam 5");
        // A plain compass opens no menu, while the tracker in slot 4 does.
        assertFalse(run("use Sam").contains("opens"));
        String out = run("hold Sam 4", "use Sam");
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Recent Flags\" (54 slots)") && out.contains("probe: use cancelled=true"), out);
        // Carl, flagged last, is in slot 0 ahead of Bob, so entries run newest first.
        assertTrue(out.contains("  0: PLAYER_HEAD \"Carl\" | Flags: 1 |   • IllegalPitch x1"), out);
        assertTrue(out.contains("  1: PLAYER_HEAD \"Bob\" | Flags: 2 |   • IllegalPitch x2"), out);

        out = run("click Sam 1", "state Sam");
        assertTrue(out.contains("[Sam] Teleported to Bob") && out.contains("location=10.50,64.00,10.50"), out);
        // With Bob offline, a left-click on his head reports it and points to right-click instead.
        out = run("quit Bob", "use Sam", "click Sam 1");
        assertTrue(out.contains("[Sam] Player is offline — use right-click to ban anyway."), out);
        // Right-click opens the ban duration menu even for the offline player.
        out = run("click Sam 1 RIGHT");
        assertTrue(out.contains("[Sam] opens \"PelbeRia — Select Duration\"") && out.contains("\"Banning: Bob\""), out);
    }

    @Test
    void publicCallsReachTheSameState() {
        // Bob is flagged and breaks a block that counts as one stone mined; Sam then vanishes in
        // staff mode and freezes him.
        run("join Sam op", "join Bob", "move Bob 0.5 64 0.5 0 95", "break Bob 0 63 0",
            "chat Sam /staffmode", "hold Sam 1", "useon Sam Bob");
        PelbeRia api = PelbeRia.getInstance();
        UUID sam = player("Sam").getUniqueId(), bob = player("Bob").getUniqueId();
        // getInstance returns the very plugin object the server loaded.
        assertSame(s.plugin(), api);
        assertEquals("IllegalPitch", api.getFlagManager().getFlags(bob).get(0).type.display);
        assertEquals(1, api.getXrayChecks().getStoneMined(bob));
        assertTrue(api.getVanishManager().isVanished(sam) && api.getStaffManager().isInStaffMode(sam));
        assertTrue(api.getFreezeManager().isFrozen(bob));
    }
}
