/*
 * Serves canned version lists from a local HTTP server and points update-check.url at one per
 * test. It then checks the logged Current/Latest/Behind line, which online and joining players get
 * the out-of-date notice, and that a malformed reply is only logged as a warning.
 */
package com.pelberia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** The versions list fetched from update-check.url on this machine, and who is told. */
class UpdateCheckTest {

    @TempDir Path dir;
    HttpServer http;
    /** The versions list is held back until this opens, so players can be online when it arrives. */
    final CountDownLatch release = new CountDownLatch(1);

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system pick a free port, which start reads back when building the URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The list is out of date order; by releaseDate 1.2.0 is the latest, and 1.0.0 trails by 2
        // (1.1.0 and 1.2.0).
        serve("/behind", "[{\"name\":\"1.0.0\",\"releaseDate\":100},{\"name\":\"1.2.0\",\"releaseDate\":300},"
            + "{\"name\":\"1.1.0\",\"releaseDate\":200}]");
        // 1.0.0 is missing, so every listed release counts plus one: 2 + 1 = 3 behind.
        serve("/unlisted", "[{\"name\":\"1.1.0\",\"releaseDate\":200},{\"name\":\"1.2.0\",\"releaseDate\":300}]");
        serve("/current", "[{\"name\":\"0.9.0\",\"releaseDate\":100},{\"name\":\"1.0.0\",\"releaseDate\":200}]");
        serve("/older", "[{\"name\":\"0.9.0\",\"releaseDate\":100}]");
        // Not a JSON list, so the check fails.
        serve("/broken", "not a list");
        http.start();
    }

    void serve(String path, String body) {
        http.createContext(path, x -> {
            try {
                // Only /behind waits, up to 5 s, for the latch before answering.
                if (path.equals("/behind")) release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the thrown exception cleared.
                Thread.currentThread().interrupt();
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
    }

    @AfterEach
    void unserve() { http.stop(0); }

    ConsoleServer start(String path) throws Exception {
        return TestServer.start(dir, "update-check.url=http://127.0.0.1:" + http.getAddress().getPort() + path);
    }

    /** Waits until the check has logged its outcome and what it sends has gone out. */
    static String awaitCheck(ConsoleServer s) {
        // Polls up to 100 times with a 50 ms wait each, about 5 s, for either outcome line.
        for (int i = 0; i < 100 && s.output().stream().noneMatch(l -> l.contains("[UpdateCheck] Current:") || l.contains("[UpdateCheck] Failed:")); i++)
            s.run("wait 50");
        // The extra wait lets messages sent after the log line reach the output.
        s.run("wait 200");
        return String.join("\n", s.output());
    }

    @Test
    void staffAreToldWhenBehindAtOnceAndOnJoin() throws Exception {
        ConsoleServer s = start("/behind");
        try {
            // Sam and Sue are ops and Bob isn't; Sue's notify command turns the notices off for
            // her, as the assertions below show.
            TestServer.run(s, "join Sam op", "join Sue op", "join Bob", "chat Sue /pelberia notify");
            // Releasing only now makes the result arrive while all three are online.
            release.countDown();
            String out = awaitCheck(s);
            assertTrue(out.contains("[INFO] [PelbeRia] [UpdateCheck] Current: 1.0.0 | Latest: 1.2.0 | Behind: 2"), out);
            // (?s) lets .* cross line breaks, so the two lines only need to appear in this order.
            assertTrue(out.matches("(?s).*\\[Sam\\] +THIS VERSION IS OUT OF DATE\n.*\\[Sam\\] +You are 2 versions behind on updates\n.*"), out);
            assertFalse(out.contains("[Sue] =") || out.contains("[Bob] ="), out);

            // Sue still gets nothing after rejoining, so her choice outlives the session; the new
            // op Ned is told on join, and the non-op Dan is not.
            out = String.join("\n", TestServer.run(s, "quit Sue", "join Sue op", "join Ned op", "join Dan"));
            assertTrue(out.matches("(?s).*\\[Ned\\] +You are 2 versions behind on updates.*"), out);
            assertFalse(out.contains("[Sue] ") || out.contains("[Dan] "), out);
        } finally {
            s.stop();
        }
    }

    @Test
    void anUnlistedVersionCountsEveryListedReleasePlusOne() throws Exception {
        ConsoleServer s = start("/unlisted");
        try {
            assertTrue(awaitCheck(s).contains("[UpdateCheck] Current: 1.0.0 | Latest: 1.2.0 | Behind: 3"));
            assertTrue(String.join("\n", s.run("join Sam op")).contains("You are 3 versions behind on updates"));
        } finally {
            s.stop();
        }
    }

    @Test
    void nothingIsSentWhenUpToDate() throws Exception {
        for (String path : new String[] {"/current", "/older"}) {
            ConsoleServer s = start(path);
            try {
                String out = awaitCheck(s);
                assertTrue(out.contains("| Behind: 0"), out);
                assertTrue(s.run("join Sam op").stream().noneMatch(l -> l.startsWith("[Sam]")), path);
            } finally {
                s.stop();
            }
        }
    }

    @Test
    void aFailedCheckIsLoggedAndThePluginRunsOn() throws Exception {
        ConsoleServer s = start("/broken");
        try {
            assertTrue(awaitCheck(s).contains("[WARNING] [PelbeRia] [UpdateCheck] Failed: "));
            String out = String.join("\n", TestServer.run(s, "join Sam op", "chat Sam /staffmode"));
            // Staff mode still works, and no behind notice appears after the failure.
            assertTrue(out.contains("[Sam] [Staff Mode] Enabled") && !out.contains("behind"), out);
        } finally {
            s.stop();
        }
    }
}
