package com.pelberia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

import standin.ConsoleServer;

/**
 * Starts the server stand-in in-process on the plugin's classes, with the bundled config.yml
 * changed by "path=value" settings. update-check.url points at a closed port on this machine
 * unless a setting says otherwise, so no test reaches the network.
 */
final class TestServer {

    private TestServer() {}

    @SuppressWarnings("unchecked")
    static ConsoleServer start(Path dir, String... settings) throws IOException {
        Map<String, Object> config;
        try (InputStream in = TestServer.class.getResourceAsStream("/config.yml")) {
            config = new Yaml().load(in);
        }
        ((Map<String, Object>) config.get("update-check")).put("url", "http://127.0.0.1:9/versions");
        for (String setting : settings) {
            String[] path = setting.substring(0, setting.indexOf('=')).split("\\.");
            Map<String, Object> node = config;
            for (int i = 0; i < path.length - 1; i++) node = (Map<String, Object>) node.get(path[i]);
            node.put(path[path.length - 1], new Yaml().load(setting.substring(setting.indexOf('=') + 1)));
        }
        Path folder = Files.createDirectories(dir.resolve("plugins/PelbeRia"));
        Files.writeString(folder.resolve("config.yml"), new Yaml().dump(config));
        return ConsoleServer.start(dir);
    }

    /** Runs each line and returns everything printed meanwhile. */
    static List<String> run(ConsoleServer server, String... lines) {
        List<String> out = new java.util.ArrayList<>();
        for (String line : lines) out.addAll(server.run(line));
        return out;
    }
}
