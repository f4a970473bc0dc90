package com.pelberia;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.IntFunction;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Shared by the check tests: a server with the staff member Alice (op) and the player Bob online. */
abstract class ChecksBaseTest {

    @TempDir Path dir;
    ConsoleServer server;

    void start(String... settings) throws Exception {
        server = TestServer.start(dir, settings);
        run("join Alice op", "join Bob");
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    /** A busy machine ran lines slower than the time window of the check they feed: the attempt is void. */
    static final class TooSlow extends RuntimeException {}

    interface Body {
        void run() throws Exception;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Voids the attempt unless everything run since t0 took under ms of real time. */
    static void fast(long t0, long ms) {
        if (now() - t0 >= ms) throw new TooSlow();
    }

    /** Runs a test that times its lines, again on a new server while an attempt is void; skipped after ten. */
    void timed(Body body) throws Exception {
        for (int attempt = 0; attempt < 10; attempt++) {
            try {
                body.run();
                return;
            } catch (TooSlow e) {
                stopServer();
            }
        }
        Assumptions.abort("the machine never ran the timed lines fast enough");
    }

    List<String> run(String... lines) {
        return TestServer.run(server, lines);
    }

    List<String> run(List<String> lines) {
        return run(lines.toArray(String[]::new));
    }

    static List<String> times(int n, IntFunction<String> line) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= n; i++) out.add(line.apply(i));
        return out;
    }

    PelbeRia plugin() {
        return (PelbeRia) server.plugin();
    }

    Player player(String name) {
        return plugin().getServer().getPlayerExact(name);
    }

    UUID id(String name) {
        return player(name).getUniqueId();
    }

    /** A player's recorded flags as "Check: detail". */
    List<String> flagged(String name) {
        return plugin().getFlagManager().getFlags(id(name)).stream().map(f -> f.type.display + ": " + f.detail).toList();
    }

    /** Bob's recorded flags of a check (by its display name) whose detail contains the text. */
    long flags(String check, String detail) {
        return flagged("Bob").stream().filter(f -> f.startsWith(check + ": ") && f.contains(detail)).count();
    }

    long flags(String check) {
        return flags(check, "");
    }

    static boolean alerted(List<String> out, String check) {
        return out.stream().anyMatch(l -> l.startsWith("[Alice] [PelbeRia] Bob » " + check + " "));
    }
}
