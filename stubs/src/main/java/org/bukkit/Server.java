// Stand-in for the Paper server: the server's state (players, the world, bans, scheduler, events).
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    // stand-in state, kept by standin.ConsoleServer: every player seen so far, and those online
    public final Map<UUID, Player> known = new ConcurrentHashMap<>();
    public final List<Player> online = new CopyOnWriteArrayList<>();
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<BanList.Type, BanList<?>> bans = new EnumMap<>(BanList.Type.class);
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server() { bans.put(BanList.Type.PROFILE, new BanList<PlayerProfile>()); }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * Returns a copy taken now, unlike Bukkit, whose getOnlinePlayers view is backed by the live
     * player list.
     */
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(online)); }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * These are fixed strings, not read from a running server.
     */
    public String getBukkitVersion() { return "1.21.11-stand-in"; }
    public String getMinecraftVersion() { return "1.21.11"; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public List<World> getWorlds() { return List.of(world); }

    public Player getPlayer(UUID id) {
        for (Player p : online) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = known.get(id);
        if (p != null && p.isOnline()) return p;
        return new Offline(id, p);
    }

    @SuppressWarnings("unchecked")
    public <T extends BanList<?>> T getBanList(BanList.Type type) { return (T) bans.get(type); }

    public Inventory createInventory(Object owner, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("size must be a multiple of 9 up to 54: " + size);
        return new Inventory(InventoryType.CHEST, size, title);
    }

    /** A player who is not online: known (name, op) or unknown (no name). */
    private record Offline(UUID id, Player known) implements OfflinePlayer {
        public UUID getUniqueId() { return id; }
        public String getName() { return known == null ? null : known.getName(); }
        public boolean isOp() { return known != null && known.isOp(); }
        public PlayerProfile getPlayerProfile() { return new PlayerProfile(id, getName()); }
    }
}
