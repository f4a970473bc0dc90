// Stand-in for the Paper server: an online or known player.
package org.bukkit.entity;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import standin.ConsoleServer;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {
    private volatile boolean op, online, allowFlight, flying, sprinting;
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Set<JavaPlugin>> hiddenBy = new ConcurrentHashMap<>();
    private volatile int food = 20, level, totalExperience;
    private volatile float saturation = 5, exhaustion, exp;

    public Player(String name, UUID id, Location loc) { super(name, id, loc); }

    public boolean isOp() { return op; }
    public void setOp(boolean v) { op = v; }
    public boolean isOnline() { return online; }
    public PlayerProfile getPlayerProfile() { return new PlayerProfile(getUniqueId(), getName()); }

    /** Granted with perm=, or by plugin.yml's default: true for all, op for ops, not op for the rest. */
    public boolean hasPermission(String perm) {
        if (granted.contains(perm)) return true;
        String d = ConsoleServer.permissionDefault(perm);
        // Here an undeclared permission is denied even to ops, and any spelling other than these
        // four gives false. Bukkit defaults undeclared permissions to op and also accepts aliases
        // such as isop and notop.
        if (d == null) return false;
        return switch (d.toLowerCase()) {
            case "true" -> true;
            case "op" -> op;
            case "not op", "!op" -> !op;
            default -> false;
        };
    }

    public void sendMessage(Component c) { ConsoleServer.say(getName(), "", c); }
    public void sendActionBar(Component c) { ConsoleServer.say(getName(), "(action bar) ", c); }
    /**
     * Only the sound's name is printed, and the location, volume and pitch are ignored. The Paper
     * server plays the sound.
     */
    public void playSound(Location at, Sound s, float volume, float pitch) { ConsoleServer.print("[" + getName() + "] (sound) " + s); }

    /** Prints the kick and lets the player quit. */
    public void kick(Component reason) {
        ConsoleServer.say(getName(), "kicked: ", reason);
        ConsoleServer.quit(this);
    }

    public void hidePlayer(JavaPlugin plugin, Player other) {
        hiddenBy.computeIfAbsent(other.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    public void showPlayer(JavaPlugin plugin, Player other) {
        Set<JavaPlugin> by = hiddenBy.get(other.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) hiddenBy.remove(other.getUniqueId());
    }

    public boolean canSee(Player other) { return !hiddenBy.containsKey(other.getUniqueId()); }

    /** Creative and spectator may fly; the other modes may not. */
    @Override public void setGameMode(GameMode m) {
        super.setGameMode(m);
        allowFlight = m == GameMode.CREATIVE || m == GameMode.SPECTATOR;
        if (!allowFlight) flying = false;
    }

    public boolean teleport(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        Bukkit.getServer().getPluginManager().callEvent(e);
        if (e.isCancelled() || e.getTo() == null) return false;
        // Only the location changes here: the player keeps any vehicle, passengers and open
        // inventory. The Paper server dismounts the player and closes a foreign inventory.
        moveTo(e.getTo());
        return true;
    }

    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean v) { allowFlight = v; if (!v) flying = false; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean v) { flying = v; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int v) { food = v; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float v) { saturation = v; }
    public float getExhaustion() { return exhaustion; }
    public void setExhaustion(float v) { exhaustion = v; }
    public int getLevel() { return level; }
    public void setLevel(int v) { level = v; }
    public float getExp() { return exp; }
    public void setExp(float v) { exp = v; }
    public int getTotalExperience() { return totalExperience; }
    public void setTotalExperience(int v) { totalExperience = v; }

    // stand-in: what the console server sets on join and quit
    public Set<String> grantedPermissions() { return granted; }
    public void setOnline(boolean v) { online = v; if (v) hiddenBy.clear(); }
}
