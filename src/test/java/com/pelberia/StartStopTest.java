/*
 * Checks that stopping the server disables the plugin, takes a player out of staff mode with the
 * saved inventory restored, and leaves the test's setting in the written config file.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

class StartStopTest {

    @TempDir Path dir;

    @Test
    void enablesAndDisables() throws Exception {
        // ttl-seconds=5 is set so that the config file can be checked for it after stop.
        ConsoleServer server = TestServer.start(dir, "flags.ttl-seconds=5");
        try {
            assertTrue(server.output().stream().anyMatch(l -> l.contains("[INFO] [PelbeRia] PelbeRia v1.0.0 enabled")));
            TestServer.run(server, "join Sam op", "give Sam SHIELD offhand", "chat Sam /staffmode");
        } finally {
            server.stop();
        }
        assertTrue(server.output().contains("[INFO] [PelbeRia] PelbeRia disabled."));
        assertTrue(server.output().contains("[Sam] [Staff Mode] Disabled — your inventory has been restored."));
        Player sam = server.plugin().getServer().getPlayerExact("Sam");
        assertEquals(GameMode.SURVIVAL, sam.getGameMode());
        // The shield taken away on entering staff mode is back in the offhand after the disable.
        assertEquals(Material.SHIELD, sam.getInventory().getItemInOffHand().getType());
        assertTrue(Files.readString(dir.resolve("plugins/PelbeRia/config.yml")).contains("ttl-seconds: 5"));
    }
}
