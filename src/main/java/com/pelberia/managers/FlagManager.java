/*
 * Turns detections into stored flags and staff alerts: a check calls flag with the player, a
 * CheckType and a detail string. Every call is appended to that player's list in recentFlags. A
 * chat alert and a console line are produced only when the per-player, per-check cooldown has
 * lapsed. Readers use getFlags and getActiveFlags, which filter out flags older than the
 * configured lifetime, while startCleanupTask periodically prunes expired flags, empty lists and
 * stale cooldown keys. Both maps are concurrent, so flags can be added while other code reads
 * them.
 */
package com.pelberia.managers;

import com.pelberia.PelbeRia;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class FlagManager {

    /**
     * Groups checks; display and color appear in the alert hover text, while icon is held for
     * callers and is not read anywhere in this class.
     */
    public enum Category {
        MOVEMENT("Movement", NamedTextColor.AQUA,         Material.FEATHER),
        COMBAT("Combat",     NamedTextColor.RED,          Material.IRON_SWORD),
        WORLD("World",       NamedTextColor.GREEN,        Material.GRASS_BLOCK),
        INVENTORY("Inventory", NamedTextColor.GOLD,       Material.CHEST),
        MISC("Misc",         NamedTextColor.LIGHT_PURPLE, Material.NETHER_STAR);

        public final String display;
        public final NamedTextColor color;
        public final Material icon;

        Category(String d, NamedTextColor c, Material i) {
            this.display = d; this.color = c; this.icon = i;
        }
    }

    /**
     * Each constant fixes its display name, category and alert color; declaration order is the
     * order in which values() and inCategory return them.
     */
    public enum CheckType {
        // Movement (20)
        FLY            ("Fly",             Category.MOVEMENT,  NamedTextColor.RED),
        AIR_WALK       ("AirWalk",         Category.MOVEMENT,  NamedTextColor.LIGHT_PURPLE),
        SPEED          ("Speed",           Category.MOVEMENT,  NamedTextColor.AQUA),
        BUNNY_HOP      ("BunnyHop",        Category.MOVEMENT,  NamedTextColor.GOLD),
        HIGH_JUMP      ("HighJump",        Category.MOVEMENT,  NamedTextColor.YELLOW),
        LONG_JUMP      ("LongJump",        Category.MOVEMENT,  NamedTextColor.GREEN),
        STEP           ("Step",            Category.MOVEMENT,  NamedTextColor.DARK_GREEN),
        SPIDER         ("Spider",          Category.MOVEMENT,  NamedTextColor.GREEN),
        JESUS          ("Jesus",           Category.MOVEMENT,  NamedTextColor.AQUA),
        GLIDE          ("Glide",           Category.MOVEMENT,  NamedTextColor.LIGHT_PURPLE),
        NO_FALL        ("NoFall",          Category.MOVEMENT,  NamedTextColor.AQUA),
        TELEPORT       ("Teleport",        Category.MOVEMENT,  NamedTextColor.BLUE),
        TIMER          ("Timer",           Category.MOVEMENT,  NamedTextColor.GOLD),
        BLINK          ("Blink",           Category.MOVEMENT,  NamedTextColor.AQUA),
        BOAT_FLY       ("BoatFly",         Category.MOVEMENT,  NamedTextColor.BLUE),
        ELYTRA_FLY     ("ElytraFly",       Category.MOVEMENT,  NamedTextColor.LIGHT_PURPLE),
        DOLPHIN_SPEED  ("DolphinSpeed",    Category.MOVEMENT,  NamedTextColor.AQUA),
        SAFE_WALK      ("SafeWalk",        Category.MOVEMENT,  NamedTextColor.GREEN),
        NO_SLOW        ("NoSlow",          Category.MOVEMENT,  NamedTextColor.YELLOW),
        INVENTORY_MOVE ("InventoryMove",   Category.MOVEMENT,  NamedTextColor.GOLD),
        // Combat (11)
        KILL_AURA      ("KillAura",        Category.COMBAT,    NamedTextColor.DARK_RED),
        REACH          ("Reach",           Category.COMBAT,    NamedTextColor.RED),
        ANTI_KNOCKBACK ("AntiKnockback",   Category.COMBAT,    NamedTextColor.GOLD),
        CRITICALS      ("Criticals",       Category.COMBAT,    NamedTextColor.YELLOW),
        TRIGGER_BOT    ("TriggerBot",      Category.COMBAT,    NamedTextColor.DARK_RED),
        AUTO_BLOCK     ("AutoBlock",       Category.COMBAT,    NamedTextColor.LIGHT_PURPLE),
        AUTO_CLICKER   ("AutoClicker",     Category.COMBAT,    NamedTextColor.RED),
        AIM_ASSIST     ("AimAssist",       Category.COMBAT,    NamedTextColor.DARK_PURPLE),
        HITBOX         ("Hitbox",          Category.COMBAT,    NamedTextColor.GOLD),
        MULTI_AURA     ("MultiAura",       Category.COMBAT,    NamedTextColor.DARK_RED),
        BOW_AIMBOT     ("BowAimbot",       Category.COMBAT,    NamedTextColor.LIGHT_PURPLE),
        // World (7)
        SCAFFOLD       ("Scaffold",        Category.WORLD,     NamedTextColor.GOLD),
        FAST_PLACE     ("FastPlace",       Category.WORLD,     NamedTextColor.YELLOW),
        FAST_BREAK     ("FastBreak",       Category.WORLD,     NamedTextColor.GOLD),
        NUKER          ("Nuker",           Category.WORLD,     NamedTextColor.DARK_GREEN),
        AUTO_MINE      ("AutoMine",        Category.WORLD,     NamedTextColor.DARK_GREEN),
        GHOST_HAND     ("GhostHand",       Category.WORLD,     NamedTextColor.DARK_PURPLE),
        XRAY           ("Xray",            Category.WORLD,     NamedTextColor.DARK_AQUA),
        // Inventory (6)
        CHEST_STEALER  ("ChestStealer",    Category.INVENTORY, NamedTextColor.GOLD),
        AUTO_ARMOR     ("AutoArmor",       Category.INVENTORY, NamedTextColor.YELLOW),
        AUTO_TOTEM     ("AutoTotem",       Category.INVENTORY, NamedTextColor.GOLD),
        REFILL         ("Refill",          Category.INVENTORY, NamedTextColor.YELLOW),
        FAST_DROP      ("FastDrop",        Category.INVENTORY, NamedTextColor.GOLD),
        FAST_USE       ("FastUse",         Category.INVENTORY, NamedTextColor.YELLOW),
        // Misc (24)
        FAST_EAT           ("FastEat",          Category.MISC,  NamedTextColor.GOLD),
        FAST_BOW           ("FastBow",          Category.MISC,  NamedTextColor.YELLOW),
        FAST_PROJECTILE    ("FastProjectile",   Category.MISC,  NamedTextColor.GOLD),
        PACKET_SPAM        ("PacketSpam",       Category.MISC,  NamedTextColor.RED),
        ILLEGAL_PITCH      ("IllegalPitch",     Category.MISC,  NamedTextColor.YELLOW),
        ROTATION           ("Rotation",         Category.MISC,  NamedTextColor.GOLD),
        OMNI_SPRINT        ("OmniSprint",       Category.MISC,  NamedTextColor.AQUA),
        OMNI_WALK          ("OmniWalk",         Category.MISC,  NamedTextColor.AQUA),
        FREECAM            ("Freecam",          Category.MISC,  NamedTextColor.LIGHT_PURPLE),
        VEHICLE_FLY        ("VehicleFly",       Category.MISC,  NamedTextColor.RED),
        VEHICLE_SPEED      ("VehicleSpeed",     Category.MISC,  NamedTextColor.AQUA),
        ENTITY_SPEED       ("EntitySpeed",      Category.MISC,  NamedTextColor.AQUA),
        LIQUID_WALK        ("LiquidWalk",       Category.MISC,  NamedTextColor.BLUE),
        LIQUID_SPEED       ("LiquidSpeed",      Category.MISC,  NamedTextColor.AQUA),
        LADDER_SPEED       ("LadderSpeed",      Category.MISC,  NamedTextColor.GREEN),
        VINE_SPEED         ("VineSpeed",        Category.MISC,  NamedTextColor.GREEN),
        WEB_SPEED          ("WebSpeed",         Category.MISC,  NamedTextColor.GRAY),
        ICE_SPEED          ("IceSpeed",         Category.MISC,  NamedTextColor.AQUA),
        SPRINT_RESET       ("SprintReset",      Category.MISC,  NamedTextColor.AQUA),
        ANTI_LEVITATION    ("AntiLevitation",   Category.MISC,  NamedTextColor.LIGHT_PURPLE),
        ANTI_COBWEB        ("AntiCobweb",       Category.MISC,  NamedTextColor.GRAY),
        AUTO_FISH          ("AutoFish",         Category.MISC,  NamedTextColor.AQUA),
        AUTO_RESPAWN       ("AutoRespawn",      Category.MISC,  NamedTextColor.YELLOW),
        AUTO_RECONNECT     ("AutoReconnect",    Category.MISC,  NamedTextColor.YELLOW);

        public final String display;
        public final Category category;
        public final NamedTextColor color;

        CheckType(String d, Category c, NamedTextColor col) {
            this.display = d; this.category = c; this.color = col;
        }

        /**
         * Scans every constant in declaration order and keeps those whose category matches.
         * Stream.toList returns an unmodifiable list, so callers must copy it before changing it.
         * For MOVEMENT this yields the 20 constants from FLY to INVENTORY_MOVE.
         */
        public static List<CheckType> inCategory(Category c) {
            return Arrays.stream(values()).filter(t -> t.category == c).toList();
        }
    }

    /**
     * One detection event whose fields never change; its age is measured from the creation time
     * taken in the constructor, so a Flag cannot be given an earlier timestamp.
     */
    public static class Flag {
        public final UUID playerId;
        public final CheckType type;
        public final long timestamp;
        public final String detail;

        public Flag(UUID p, CheckType t, String d) {
            this.playerId = p; this.type = t; this.detail = d;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Uses strictly greater than: with a 120000 ms lifetime, a flag aged exactly 120000 ms
         * still counts as live.
         */
        public boolean isExpired(long ttlMs) {
            return System.currentTimeMillis() - timestamp > ttlMs;
        }
    }

    /**
     * Per-player flag history. CopyOnWriteArrayList lets readers and the cleanup task iterate
     * while flag keeps appending, and each iteration sees a fixed copy.
     */
    private final Map<UUID, CopyOnWriteArrayList<Flag>> recentFlags = new ConcurrentHashMap<>();
    /**
     * Holds the last alert time, keyed by the player UUID, a colon and the CheckType name; clear
     * relies on this exact format to drop one player's keys by prefix.
     */
    private final Map<String, Long> cooldown                        = new ConcurrentHashMap<>();
    /**
     * Flag lifetime in milliseconds, converted from the seconds setting: the default of 120 s
     * becomes 120000 ms.
     */
    private final long TTL_MS;
    /**
     * Minimum gap between two alerts for the same player and check. The setting is read directly
     * in ms and defaults to 1200.
     */
    private final long ALERT_COOLDOWN_MS;
    private final PelbeRia plugin;

    public FlagManager(PelbeRia plugin) {
        this.plugin            = plugin;
        this.TTL_MS            = plugin.getConfig().getLong("flags.ttl-seconds", 120) * 1000L;
        this.ALERT_COOLDOWN_MS = plugin.getConfig().getLong("flags.alert-cooldown-ms", 1200L);
    }

    /**
     * Records every call, but alerts only when no alert for this player and check was sent within
     * ALERT_COOLDOWN_MS.
     */
    public void flag(Player p, CheckType type, String detail) {
        String key = p.getUniqueId() + ":" + type.name();
        long now = System.currentTimeMillis();

        Long last = cooldown.get(key);
        // Suppressed calls do not refresh the stored time, so the window runs from the last alert.
        // With 1200 ms, calls at 0, 500 and 1300 ms alert at 0, only record at 500, and alert
        // again at 1300, since 1300 - 0 is not below 1200.
        if (last != null && (now - last) < ALERT_COOLDOWN_MS) {
            record(p, type, detail);   // still record, but don't re-alert
            return;
        }
        // Stored before the message is built, so the next call for this key inside the window
        // takes the record-only branch.
        cooldown.put(key, now);
        record(p, type, detail);

        // Formatted in the JVM default time zone. A new formatter is created on each call because
        // SimpleDateFormat instances are not thread-safe to share.
        String timeStr = new SimpleDateFormat("HH:mm:ss").format(new Date());

        // One hover card is attached to both the player name and the check name in msg. Each row
        // pairs a gray label with a value; the category row takes the category color and the check
        // row takes the check color.
        Component hoverContent = Component.empty()
            .append(Component.text("── PelbeRia Flag ──\n").color(NamedTextColor.DARK_PURPLE).decorate(TextDecoration.BOLD))
            .append(Component.text("Player   ", NamedTextColor.GRAY))
            .append(Component.text(p.getName() + "\n").color(NamedTextColor.WHITE))
            .append(Component.text("Category ", NamedTextColor.GRAY))
            .append(Component.text(type.category.display + "\n").color(type.category.color))
            .append(Component.text("Check    ", NamedTextColor.GRAY))
            .append(Component.text(type.display + "\n").color(type.color).decorate(TextDecoration.BOLD))
            .append(Component.text("Detail   ", NamedTextColor.GRAY))
            .append(Component.text(detail + "\n").color(NamedTextColor.WHITE))
            .append(Component.text("Time     ", NamedTextColor.GRAY))
            .append(Component.text(timeStr).color(NamedTextColor.DARK_GRAY));

        // A single chat line with the tag, the player name, the check name and the detail; only
        // the name and the check carry the hover card.
        Component msg = Component.empty()
            .append(Component.text("[PelbeRia] ").color(NamedTextColor.LIGHT_PURPLE).decorate(TextDecoration.BOLD))
            .append(Component.text(p.getName()).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD)
                .hoverEvent(HoverEvent.showText(hoverContent)))
            .append(Component.text(" » ", NamedTextColor.DARK_GRAY))
            .append(Component.text(type.display).color(type.color).decorate(TextDecoration.BOLD)
                .hoverEvent(HoverEvent.showText(hoverContent)))
            .append(Component.text(" " + detail, NamedTextColor.GRAY));

        // Only players with pelberia.staff receive the alert, and only if they have not turned
        // notifications off. The console log below is written either way.
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("pelberia.staff")
                && !plugin.getNotificationManager().isDisabled(staff.getUniqueId())) {
                staff.sendMessage(msg);
            }
        }

        // Written at INFO for every alert that passes the cooldown, even when no staff member is
        // online to receive it.
        plugin.getLogger().info("[Flag] " + p.getName() + " | " + type.display + " | " + detail);
    }

    /**
     * On the concurrent map, computeIfAbsent creates the list at most once per player. The Flag is
     * built here, so its timestamp is the moment of recording.
     */
    private void record(Player p, CheckType type, String detail) {
        recentFlags.computeIfAbsent(p.getUniqueId(), k -> new CopyOnWriteArrayList<>())
            .add(new Flag(p.getUniqueId(), type, detail));
    }

    /**
     * Returns a new list holding only unexpired flags, so callers may keep or change it without
     * touching stored state. An unknown id gives an empty list, not null. Expired entries stay
     * stored until the cleanup task runs.
     */
    public CopyOnWriteArrayList<Flag> getFlags(UUID id) {
        CopyOnWriteArrayList<Flag> raw = recentFlags.get(id);
        if (raw == null) return new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Flag> out = new CopyOnWriteArrayList<>();
        for (Flag f : raw) if (!f.isExpired(TTL_MS)) out.add(f);
        return out;
    }

    /**
     * Builds a fresh map of players with at least one unexpired flag, each mapped to the filtered
     * copy from getFlags. A player whose flags have all expired is left out even if the stored
     * list is not yet pruned.
     */
    public Map<UUID, CopyOnWriteArrayList<Flag>> getActiveFlags() {
        Map<UUID, CopyOnWriteArrayList<Flag>> out = new ConcurrentHashMap<>();
        for (var e : recentFlags.entrySet()) {
            CopyOnWriteArrayList<Flag> active = getFlags(e.getKey());
            if (!active.isEmpty()) out.put(e.getKey(), active);
        }
        return out;
    }

    /**
     * Drops the player's history and every cooldown key that starts with this UUID plus the colon,
     * so that player's next flag of any check alerts at once.
     */
    public void clear(UUID id) {
        recentFlags.remove(id);
        cooldown.entrySet().removeIf(e -> e.getKey().startsWith(id.toString() + ":"));
    }

    /**
     * Resets every player, so the next flag for anyone alerts immediately.
     */
    public void clearAll() { recentFlags.clear(); cooldown.clear(); }

    /**
     * Schedules a repeating main-thread task that runs first after 600 ticks and then every 600
     * ticks, which is 30 seconds at 20 ticks per second. Each call adds another timer, so call it
     * once.
     */
    public void startCleanupTask() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Expired flags are removed first, so the next statement can drop the lists this
            // leaves empty.
            for (var e : recentFlags.entrySet())
                e.getValue().removeIf(f -> f.isExpired(TTL_MS));
            recentFlags.entrySet().removeIf(e -> e.getValue().isEmpty());
            // A key older than five cooldown windows (6000 ms with the default) can no longer
            // suppress an alert, so removing it only frees memory and never cuts an active
            // cooldown short.
            cooldown.entrySet().removeIf(e -> (System.currentTimeMillis() - e.getValue()) > ALERT_COOLDOWN_MS * 5);
        }, 600L, 600L);
    }
}
