// Stand-in for the Paper server: the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;
import standin.ConsoleServer;

public abstract class JavaPlugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new java.util.HashMap<>();

    public void onEnable() {}
    public void onDisable() {}

    /** Set up by the server before onEnable: plugin.yml, data folder, logger, the declared commands. */
    public final void init(PluginDescriptionFile d, File folder) {
        description = d;
        dataFolder = folder;
        String name = d.getName();
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                ConsoleServer.print("[" + r.getLevel().getName() + "] [" + name + "] " + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        d.getCommands().forEach((cmd, settings) -> {
            Object usage = settings.get("usage");
            commands.put(cmd.toLowerCase(Locale.ROOT), new PluginCommand(usage == null ? "" : usage.toString()));
        });
    }

    public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }
    public final Server getServer() { return Bukkit.getServer(); }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * The config is read from the data folder only. Bukkit also applies the config.yml bundled
     * with the plugin as defaults, so here a key absent from the file reads as missing where
     * Bukkit would return the bundled value.
     */
    public FileConfiguration getConfig() {
        if (config == null) loadConfig();
        return config;
    }

    /** Reads config.yml from the data folder (an empty configuration if there is none). */
    private void loadConfig() {
        File f = new File(dataFolder, "config.yml");
        if (!f.isFile()) { config = new FileConfiguration(null); return; }
        try (Reader r = Files.newBufferedReader(f.toPath())) {
            config = new FileConfiguration(new Yaml().load(r));
        } catch (IOException | RuntimeException e) {
            logger.severe("Could not read " + f + ": " + e);
            config = new FileConfiguration(null);
        }
    }

    /** Copies the config.yml that comes with the plugin into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File f = new File(dataFolder, "config.yml");
        if (f.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("the plugin has no config.yml");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, f.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml to " + f + ": " + e);
        }
    }
}
