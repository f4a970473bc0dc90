// Stand-in for the Paper server: the console server. It loads the plugin, runs 20 ticks a second on its main
// thread and, between ticks, the console lines it is given (shared/server.md lists them and what they print).
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.Vector;

/**
 * Drives a loaded plugin from text console lines. submit queues each line as a Job and blocks on
 * its latch, while loop on the server thread runs a scheduler tick every 50 ms and executes queued
 * lines between ticks through exec. exec turns each line into Bukkit events or direct state
 * changes. Everything printed goes through print into the shared out list, under that list's lock,
 * and run returns only the part after mark. A wait line of exactly two words sleeps on the
 * submitting thread instead of reaching the queue.
 */
public final class ConsoleServer {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("join", "NAME [op] [perm=P1,P2]"), Map.entry("quit", "NAME"), Map.entry("chat", "NAME TEXT"),
            Map.entry("console", "COMMAND [ARGS]"), Map.entry("move", "NAME X Y Z [YAW PITCH]"),
            Map.entry("tp", "NAME X Y Z [CAUSE]"), Map.entry("block", "X Y Z MATERIAL"), Map.entry("break", "NAME X Y Z"),
            Map.entry("place", "NAME X Y Z MATERIAL"), Map.entry("attack", "NAME TARGET"),
            Map.entry("damage", "NAME CAUSE AMOUNT [cancelled]"), Map.entry("shoot", "NAME [DX DY DZ]"),
            Map.entry("pearl", "NAME"), Map.entry("give", "NAME MATERIAL [SLOT]"),
            Map.entry("enchant", "NAME SLOT ENCHANTMENT LEVEL"), Map.entry("hold", "NAME SLOT"), Map.entry("use", "NAME"),
            Map.entry("useon", "NAME TARGET"), Map.entry("eat", "NAME"), Map.entry("totem", "NAME"), Map.entry("swap", "NAME"),
            Map.entry("chest", "NAME"), Map.entry("click", "NAME RAWSLOT [CLICKTYPE] [HOTBAR]"), Map.entry("close", "NAME"),
            Map.entry("mount", "NAME"), Map.entry("dismount", "NAME"), Map.entry("vmove", "NAME X Y Z [ground]"),
            Map.entry("wait", "MS"), Map.entry("state", "NAME"), Map.entry("inv", "NAME"), Map.entry("sees", "A B"),
            Map.entry("bans", ""), Map.entry("stop", ""));
    private static volatile ConsoleServer current;

    private record Job(String line, CountDownLatch done) {}

    private final Path workDir;
    private final Server server = new Server();
    private final World world = server.getWorlds().get(0);
    private final List<String> out = new ArrayList<>();
    private final BlockingQueue<Job> queue = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private volatile JavaPlugin plugin;
    private Thread thread;
    private int mark;

    private ConsoleServer(Path workDir) {
        this.workDir = workDir.toAbsolutePath();
        current = this;
        Bukkit.setServer(server);
    }

    // ── Starting ──────────────────────────────────────────────────────────

    /** java -jar paper-stand-in-1.0.0.jar PLUGIN.jar: console lines from standard input, until stop or its end. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-stand-in-1.0.0.jar PLUGIN.jar < console lines");
            System.exit(2);
        }
        File jar = new File(args[0]);
        String yml;
        try (JarFile jf = new JarFile(jar)) {
            ZipEntry e = jf.getEntry("plugin.yml");
            if (e == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
            yml = new String(jf.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        }
        ConsoleServer s = new ConsoleServer(Path.of(""));
        try {
            s.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader()), yml);
        } catch (Throwable t) {
            error("could not enable " + jar + ": " + t, t);
        }
        Thread reader = new Thread(() -> s.readConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))), "Console reader");
        reader.setDaemon(true);
        reader.start();
        s.loop();
        System.exit(0);
    }

    /** Starts a server in-process on the plugin whose plugin.yml the context class loader finds. */
    public static ConsoleServer start(Path workDir) {
        ConsoleServer s = new ConsoleServer(workDir);
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        String yml;
        try (InputStream in = cl.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
            yml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        CompletableFuture<Void> ready = new CompletableFuture<>();
        s.thread = new Thread(() -> {
            try {
                s.load(cl, yml);
                ready.complete(null);
            } catch (Throwable t) {
                s.running = false;
                s.server.getScheduler().shutdown();
                ready.completeExceptionally(t);
                return;
            }
            s.loop();
        }, "Server thread");
        s.thread.setDaemon(true);
        s.thread.start();
        try {
            ready.get();
        } catch (ExecutionException e) {
            throw new IllegalStateException("the plugin failed to enable", e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** Runs one console line on the main thread and returns the lines printed since the last run returned. */
    public List<String> run(String line) {
        if (!running) throw new IllegalStateException("the server has stopped");
        submit(line);
        synchronized (out) {
            List<String> r = new ArrayList<>(out.subList(mark, out.size()));
            mark = out.size();
            return r;
        }
    }

    /** Every line printed so far. */
    public List<String> output() { synchronized (out) { return new ArrayList<>(out); } }

    public JavaPlugin plugin() { return plugin; }

    /** Calls onDisable and ends the main thread. */
    public void stop() {
        if (running) submit("stop");
        try {
            if (thread != null) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void load(ClassLoader cl, String yml) throws Exception {
        PluginDescriptionFile d = new PluginDescriptionFile(yml);
        if (d.getName() == null || d.getMain() == null) throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        File folder = workDir.resolve("plugins").resolve(d.getName()).toFile();
        folder.mkdirs();
        JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, cl).getDeclaredConstructor().newInstance();
        p.init(d, folder);
        plugin = p;
        p.onEnable();
    }

    private void readConsole(BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null && running; ) submit(line);
        } catch (java.io.IOException e) {
            error("reading the console: " + e, null);
        }
        if (running) submit("stop");
    }

    /** Waits out a wait line here; hands any other line to the main thread and waits until it has run. */
    private void submit(String line) {
        String t = line.trim();
        if (t.isEmpty() || t.startsWith("#")) return;
        String[] a = t.split("\\s+");
        if (a[0].equalsIgnoreCase("wait") && a.length == 2) {
            try {
                Thread.sleep(Long.parseLong(a[1]));
            } catch (NumberFormatException e) {
                print("error: not a number: " + a[1]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        Job j = new Job(t, new CountDownLatch(1));
        queue.add(j);
        try {
            while (!j.done().await(100, TimeUnit.MILLISECONDS))
                if (!running || (thread != null && !thread.isAlive())) return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** 20 ticks a second; console lines run between ticks as they come. */
    private void loop() {
        long next = System.nanoTime();
        while (running) {
            long now = System.nanoTime();
            if (now >= next) {
                server.getScheduler().tick();
                next += 50_000_000L;
                if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime();
                continue;
            }
            Job j;
            try {
                j = queue.poll(next - now, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (j == null) continue;
            try {
                exec(j.line());
            } catch (IllegalArgumentException e) {
                print("error: " + e.getMessage());
            } catch (Throwable e) {
                error(j.line() + ": " + e, e);
            } finally {
                j.done().countDown();
            }
        }
        running = false;
        server.getScheduler().shutdown();
        for (Job j; (j = queue.poll()) != null; ) j.done().countDown();
    }

    // ── Output ────────────────────────────────────────────────────────────

    public static void print(String line) {
        ConsoleServer c = current;
        Object lock = c == null ? ConsoleServer.class : c.out;
        synchronized (lock) {
            if (c != null) c.out.add(line);
            System.out.println(line);
        }
    }

    /** What NAME receives: each line of the component as [NAME] text, the first after the tag. */
    public static void say(String name, String tag, Component c) {
        String[] lines = PLAIN.serialize(c).split("\n", -1);
        for (int i = 0; i < lines.length; i++) print(("[" + name + "] " + (i == 0 ? tag : "") + lines[i]).stripTrailing());
    }

    public static void error(String message, Throwable t) {
        print("error: " + message);
        if (t != null) t.printStackTrace();
    }

    public static void showOpened(String name, Inventory inv) {
        print("[" + name + "] opens \"" + PLAIN.serialize(inv.title()) + "\" (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) print(item("  " + i, inv.getItem(i)));
    }

    private static String item(String slot, ItemStack it) {
        StringBuilder b = new StringBuilder(slot).append(": ").append(it.getType());
        if (it.getAmount() != 1) b.append(" x").append(it.getAmount());
        ItemMeta m = it.getItemMeta();
        if (m != null && m.displayName() != null) b.append(" \"").append(PLAIN.serialize(m.displayName())).append('"');
        if (m != null && m.lore() != null) for (Component l : m.lore()) b.append(" | ").append(PLAIN.serialize(l));
        return b.toString();
    }

    // ── Used by the API stand-in ──────────────────────────────────────────

    /** plugin.yml's default for a permission, or null when it declares none. */
    public static String permissionDefault(String perm) {
        ConsoleServer c = current;
        JavaPlugin p = c == null ? null : c.plugin;
        return p == null ? null : p.getDescription().getPermissionDefault(perm);
    }

    /** The player leaves: PlayerQuitEvent, then offline (still known). */
    public static void quit(Player p) {
        ConsoleServer c = current;
        if (c == null || !p.isOnline()) return;
        c.call(new PlayerQuitEvent(p));
        p.closeInventory();
        p.leaveVehicle();
        c.server.online.remove(p);
        p.getWorld().removeEntity(p);
        p.setOnline(false);
    }

    // ── Console lines ─────────────────────────────────────────────────────

    private void call(Event e) { server.getPluginManager().callEvent(e); }

    private void exec(String line) throws InterruptedException {
        String[] a = line.split("\\s+");
        String cmd = a[0].toLowerCase(Locale.ROOT);
        String usage = USAGE.get(cmd);
        if (usage == null) throw new IllegalArgumentException("unknown line: " + a[0]);
        long need = Arrays.stream(usage.split(" ")).takeWhile(x -> !x.isEmpty() && !x.startsWith("[")).count();
        if (a.length - 1 < need) throw new IllegalArgumentException("usage: " + cmd + " " + usage);
        switch (cmd) {
            case "join" -> join(a);
            case "quit" -> quit(online(a[1]));
            case "chat" -> chat(online(a[1]), line.split("\\s+", 3)[2]);
            case "console" -> dispatch(server.getConsoleSender(), line.split("\\s+", 2)[1]);
            case "move" -> move(online(a[1]), a);
            case "tp" -> {
                Player p = online(a[1]);
                Location l = p.getLocation();
                PlayerTeleportEvent.TeleportCause cause = a.length > 5 ? en(PlayerTeleportEvent.TeleportCause.class, a[5]) : PlayerTeleportEvent.TeleportCause.UNKNOWN;
                p.teleport(new Location(world, num(a[2]), num(a[3]), num(a[4]), l.getYaw(), l.getPitch()), cause);
            }
            case "block" -> world.setType(integer(a[1]), integer(a[2]), integer(a[3]), block(a[4]));
            case "break" -> {
                Player p = online(a[1]);
                Block b = world.getBlockAt(integer(a[2]), integer(a[3]), integer(a[4]));
                if (b.getType().isAir()) throw new IllegalArgumentException("no block at " + a[2] + " " + a[3] + " " + a[4]);
                BlockBreakEvent e = new BlockBreakEvent(b, p);
                call(e);
                if (!e.isCancelled()) b.setType(Material.AIR);
            }
            case "place" -> {
                Player p = online(a[1]);
                Material m = block(a[5]);
                Block b = world.getBlockAt(integer(a[2]), integer(a[3]), integer(a[4]));
                Material before = b.getType();
                b.setType(m);
                // When a block is placed in Paper, placedAgainst is the block that was clicked;
                // here it is always the block directly below, whatever was really there.
                BlockPlaceEvent e = new BlockPlaceEvent(b, b.getRelative(BlockFace.DOWN), p);
                call(e);
                if (e.isCancelled()) b.setType(before);
            }
            case "attack" -> {
                Player p = online(a[1]), t = online(a[2]);
                // A real melee hit takes its damage from the weapon, enchantments and attack
                // cooldown; here every attack starts at a fixed 1.0 before listeners change it.
                EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p, t, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1.0);
                call(e);
                if (!e.isCancelled()) t.damage(e.getDamage());
            }
            case "damage" -> {
                Player p = online(a[1]);
                EntityDamageEvent e = new EntityDamageEvent(p, en(EntityDamageEvent.DamageCause.class, a[2]), num(a[3]));
                if (a.length > 4) {
                    if (!a[4].equalsIgnoreCase("cancelled")) throw new IllegalArgumentException("usage: damage " + usage);
                    e.setCancelled(true);
                }
                call(e);
                if (!e.isCancelled()) p.damage(e.getDamage());
            }
            case "shoot" -> shoot(online(a[1]), a);
            case "pearl" -> {
                Player p = online(a[1]);
                // Unlike a real throw, no ender pearl has to be held, and none is taken from the
                // inventory.
                EnderPearl pearl = new EnderPearl(p.getEyeLocation());
                pearl.setShooter(p);
                pearl.setVelocity(p.getEyeLocation().getDirection().multiply(1.5));
                ProjectileLaunchEvent e = new ProjectileLaunchEvent(pearl);
                call(e);
                if (e.isCancelled()) pearl.remove();
            }
            case "give" -> {
                Player p = online(a[1]);
                Material m = en(Material.class, a[2]);
                if (m.isAir()) throw new IllegalArgumentException("cannot give AIR");
                p.getInventory().setItem(a.length > 3 ? slot(a[3]) : p.getInventory().getHeldItemSlot(), new ItemStack(m));
            }
            case "enchant" -> {
                Player p = online(a[1]);
                ItemStack it = p.getInventory().getItem(slot(a[2]));
                if (it == null) throw new IllegalArgumentException(p.getName() + " has nothing in slot " + a[2]);
                it.addUnsafeEnchantment(en(Enchantment.class, a[3]), integer(a[4]));
            }
            case "hold" -> online(a[1]).getInventory().setHeldItemSlot(integer(a[2]));
            case "use" -> {
                Player p = online(a[1]);
                ItemStack it = p.getInventory().getItemInMainHand();
                call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, it.getType().isAir() ? null : it, EquipmentSlot.HAND));
            }
            case "useon" -> call(new PlayerInteractEntityEvent(online(a[1]), online(a[2]), EquipmentSlot.HAND));
            case "eat" -> {
                Player p = online(a[1]);
                PlayerInventory inv = p.getInventory();
                ItemStack it = inv.getItemInMainHand();
                if (it.getType().isAir()) throw new IllegalArgumentException(p.getName() + " holds nothing to eat");
                PlayerItemConsumeEvent e = new PlayerItemConsumeEvent(p, it, EquipmentSlot.HAND);
                call(e);
                if (!e.isCancelled()) useUp(inv, inv.getHeldItemSlot());
            }
            case "totem" -> {
                Player p = online(a[1]);
                if (p.getInventory().getItemInOffHand().getType() != Material.TOTEM_OF_UNDYING)
                    throw new IllegalArgumentException(p.getName() + " holds no totem in the off hand");
                EntityResurrectEvent e = new EntityResurrectEvent(p, EquipmentSlot.OFF_HAND);
                call(e);
                if (!e.isCancelled()) useUp(p.getInventory(), 40);
            }
            case "swap" -> {
                Player p = online(a[1]);
                PlayerInventory inv = p.getInventory();
                PlayerSwapHandItemsEvent e = new PlayerSwapHandItemsEvent(p, inv.getItemInOffHand().clone(), inv.getItemInMainHand().clone());
                call(e);
                if (!e.isCancelled()) {
                    inv.setItemInMainHand(e.getMainHandItem());
                    inv.setItemInOffHand(e.getOffHandItem());
                }
            }
            case "chest" -> online(a[1]).openInventory(server.createInventory(null, 27, Component.text("Chest")));
            case "click" -> click(online(a[1]), a);
            case "close" -> online(a[1]).closeInventory();
            case "mount" -> {
                Player p = online(a[1]);
                if (p.isInsideVehicle()) throw new IllegalArgumentException(p.getName() + " is already riding");
                new Vehicle(p.getLocation()).addPassenger(p);
            }
            case "dismount" -> {
                Player p = online(a[1]);
                if (!p.leaveVehicle()) throw new IllegalArgumentException(p.getName() + " is not riding");
            }
            case "vmove" -> {
                Player p = online(a[1]);
                if (!(p.getVehicle() instanceof Vehicle v)) throw new IllegalArgumentException(p.getName() + " is not riding");
                Location from = v.getLocation();
                Location to = new Location(world, num(a[2]), num(a[3]), num(a[4]), from.getYaw(), from.getPitch());
                v.moveTo(to);
                v.setOnGround(a.length > 5 && a[5].equalsIgnoreCase("ground"));
                for (Entity rider : v.getPassengers()) {
                    Location l = rider.getLocation();
                    rider.moveTo(new Location(world, to.getX(), to.getY(), to.getZ(), l.getYaw(), l.getPitch()));
                }
                call(new VehicleMoveEvent(v, from, to));
            }
            case "wait" -> { }
            case "state" -> {
                Player p = online(a[1]);
                Location l = p.getLocation();
                List<String> unseen = server.online.stream().filter(q -> q != p && !q.canSee(p)).map(Player::getName).toList();
                print(String.format(Locale.ROOT, "state of %s: gamemode=%s health=%.1f food=%d level=%d location=%.2f,%.2f,%.2f op=%s unseen-by=%s",
                        p.getName(), p.getGameMode(), p.getHealth(), p.getFoodLevel(), p.getLevel(), l.getX(), l.getY(), l.getZ(),
                        p.isOp(), unseen.isEmpty() ? "none" : String.join(",", unseen)));
            }
            case "inv" -> {
                Player p = online(a[1]);
                PlayerInventory inv = p.getInventory();
                print("inventory of " + p.getName() + " (held slot " + inv.getHeldItemSlot() + "):");
                String[] names = {"feet", "legs", "chest", "head", "offhand"};
                for (int k = 0; k < 41; k++) {
                    int i = k < 36 || k == 40 ? k : 75 - k;
                    if (inv.getItem(i) != null) print(item("  " + (i < 36 ? String.valueOf(i) : names[i - 36]), inv.getItem(i)));
                }
                if (!p.getItemOnCursor().getType().isAir()) print(item("  cursor", p.getItemOnCursor()));
            }
            case "sees" -> {
                Player p = online(a[1]), q = online(a[2]);
                print(p.getName() + (p.canSee(q) ? " can see " : " cannot see ") + q.getName());
            }
            case "bans" -> {
                BanList<PlayerProfile> list = server.getBanList(BanList.Type.PROFILE);
                List<BanEntry<PlayerProfile>> bans = new ArrayList<>(list.getEntries());
                print("profile bans: " + bans.size());
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (BanEntry<PlayerProfile> b : bans) {
                    PlayerProfile t = b.getBanTarget();
                    print("  " + (t.getName() != null ? t.getName() : t.getUniqueId()) + " | " + b.getReason() + " | " + b.getSource()
                            + " | " + (b.getExpiration() == null ? "never" : f.format(b.getExpiration())));
                }
            }
            case "stop" -> {
                JavaPlugin p = plugin;
                try {
                    if (p != null) p.onDisable();
                } catch (Throwable t) {
                    error("onDisable threw " + t, t);
                }
                server.getScheduler().cancelTasks(p);
                running = false;
            }
            default -> throw new IllegalArgumentException("unknown line: " + a[0]);
        }
    }

    private void join(String[] a) {
        Player p = null;
        for (Player k : server.known.values()) if (k.getName().equalsIgnoreCase(a[1])) p = k;
        if (p == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8));
            p = new Player(a[1], id, new Location(world, 0.5, 64, 0.5));
            server.known.put(id, p);
        }
        if (p.isOnline()) throw new IllegalArgumentException(p.getName() + " is already online");
        boolean op = false;
        List<String> perms = new ArrayList<>();
        for (int i = 2; i < a.length; i++) {
            if (a[i].equalsIgnoreCase("op")) op = true;
            else if (a[i].startsWith("perm=")) for (String x : a[i].substring(5).split(",")) { if (!x.isEmpty()) perms.add(x); }
            else throw new IllegalArgumentException("usage: join " + USAGE.get("join"));
        }
        p.setOp(op);
        p.grantedPermissions().clear();
        p.grantedPermissions().addAll(perms);
        PlayerLoginEvent login = new PlayerLoginEvent(p);
        call(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            say(p.getName(), "login refused: ", login.kickMessage());
            return;
        }
        p.setOnline(true);
        server.online.add(p);
        world.addEntity(p);
        call(new PlayerJoinEvent(p));
    }

    /** Plain text runs as the player's chat (AsyncChatEvent on another thread); text starting with / as a command. */
    private void chat(Player p, String text) throws InterruptedException {
        if (text.startsWith("/")) {
            dispatch(p, text.substring(1));
            return;
        }
        AsyncChatEvent e = new AsyncChatEvent(p, Component.text(text));
        // Paper fires AsyncChatEvent off the main thread without making the main thread wait for
        // it. Here the main thread joins the chat thread, so tasks scheduled for the main thread
        // cannot run until every chat listener has returned.
        Thread t = new Thread(() -> {
            call(e);
            if (e.isCancelled()) return;
            Component msg = Component.text("<" + p.getName() + "> ").append(e.message());
            for (Player q : server.online) q.sendMessage(msg);
        }, "Async Chat Thread");
        t.start();
        t.join();
    }

    private void dispatch(CommandSender s, String text) {
        String[] parts = text.trim().split("\\s+");
        String label = parts[0];
        PluginCommand c = plugin == null || label.isEmpty() ? null : plugin.getCommand(label);
        if (c == null) {
            s.sendMessage(Component.text("Unknown command: /" + label));
            return;
        }
        boolean ok;
        try {
            CommandExecutor ex = c.getExecutor();
            // Bukkit's PluginCommand tests the permission that plugin.yml sets for the command
            // before calling the executor; here the executor is called with no permission test.
            ok = ex != null && ex.onCommand(s, c, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            error("/" + label + " threw " + t, t);
            return;
        }
        if (!ok && !c.getUsage().isEmpty()) for (String u : c.getUsage().replace("<command>", label).split("\n")) s.sendMessage(Component.text(u));
    }

    private void move(Player p, String[] a) {
        Location from = p.getLocation();
        Location to = new Location(world, num(a[2]), num(a[3]), num(a[4]),
                a.length > 5 ? (float) num(a[5]) : from.getYaw(), a.length > 6 ? (float) num(a[6]) : from.getPitch());
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        call(e);
        if (e.isCancelled() || e.getTo() == null) return;
        p.moveTo(e.getTo());
        if (p.getVehicle() != null) p.getVehicle().moveTo(e.getTo());
    }

    private void shoot(Player p, String[] a) {
        if (a.length != 2 && a.length != 5) throw new IllegalArgumentException("usage: shoot " + USAGE.get("shoot"));
        Location eye = p.getEyeLocation();
        // A real EntityShootBowEvent only comes from drawing and releasing a bow; here no bow or
        // arrow item is needed, and none is used up.
        Arrow arrow = new Arrow(eye);
        arrow.setShooter(p);
        arrow.setVelocity(a.length == 5 ? new Vector(num(a[2]), num(a[3]), num(a[4])) : eye.getDirection().multiply(3));
        EntityShootBowEvent e = new EntityShootBowEvent(p, arrow);
        call(e);
        if (e.isCancelled()) arrow.remove();
        if (!arrow.isValid()) return;
        ProjectileLaunchEvent launch = new ProjectileLaunchEvent(arrow);
        call(launch);
        if (launch.isCancelled()) arrow.remove();
    }

    /** InventoryClickEvent in the open view; unless cancelled the click moves the items. */
    private void click(Player p, String[] a) {
        InventoryView v = p.getOpenInventory();
        int raw = integer(a[2]);
        if (raw < 0 || raw >= v.countSlots()) throw new IllegalArgumentException("raw slot " + raw + " is not in the view (0-" + (v.countSlots() - 1) + ")");
        ClickType ct = a.length > 3 ? en(ClickType.class, a[3]) : ClickType.LEFT;
        int key = a.length > 4 ? integer(a[4]) : -1;
        if (ct == ClickType.NUMBER_KEY && (key < 0 || key > 8)) throw new IllegalArgumentException("NUMBER_KEY needs a HOTBAR slot 0-8");
        InventoryClickEvent e = new InventoryClickEvent(v, raw, ct, key);
        call(e);
        if (e.isCancelled() || p.getOpenInventory() != v) return;
        PlayerInventory inv = p.getInventory();
        ItemStack cur = v.getItem(raw);
        switch (ct) {
            // In the game, a right click picks up half a stack or puts down one item, and a left
            // click merges equal items. Here both clicks simply swap the whole cursor stack with
            // the whole slot.
            case LEFT, RIGHT -> {
                ItemStack cursor = p.getItemOnCursor();
                p.setItemOnCursor(cur);
                v.setItem(raw, cursor);
            }
            case NUMBER_KEY -> {
                ItemStack h = inv.getItem(key);
                v.setItem(raw, h);
                inv.setItem(key, cur);
            }
            case SWAP_OFFHAND -> {
                ItemStack o = inv.getItem(40);
                v.setItem(raw, o);
                inv.setItem(40, cur);
            }
            // In the game, DROP throws out one item and both clicks spawn a dropped item entity.
            // Here either click empties the whole slot and nothing is dropped.
            case DROP, CONTROL_DROP -> v.setItem(raw, null);
            // Vanilla shift-click first tops up matching partial stacks. Here the stack only moves
            // as a whole into an empty slot, and it stays where it is when there is no empty slot.
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                if (cur == null) return;
                Inventory top = v.getTopInventory();
                Inventory dest = inv;
                int to;
                if (top.getType() != InventoryType.CRAFTING) {
                    if (raw < top.getSize()) to = inv.firstEmpty();
                    else { dest = top; to = top.firstEmpty(); }
                } else {
                    String n = cur.getType().name();
                    int armour = n.endsWith("_HELMET") ? 39 : n.endsWith("_CHESTPLATE") || n.equals("ELYTRA") ? 38
                            : n.endsWith("_LEGGINGS") ? 37 : n.endsWith("_BOOTS") ? 36 : -1;
                    if (armour >= 0 && inv.getItem(armour) == null) to = armour;
                    else if (raw >= 36 && raw <= 44) to = firstEmpty(inv, 9, 36);
                    else if (raw >= 9 && raw <= 35) to = firstEmpty(inv, 0, 9);
                    else to = inv.firstEmpty();
                }
                if (to < 0) return;
                dest.setItem(to, cur);
                v.setItem(raw, null);
            }
            default -> { }
        }
    }

    // ── Parsing and small helpers ─────────────────────────────────────────

    private Player online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static int firstEmpty(Inventory inv, int from, int to) {
        for (int i = from; i < to; i++) if (inv.getItem(i) == null) return i;
        return -1;
    }

    private static void useUp(PlayerInventory inv, int slot) {
        ItemStack it = inv.getItem(slot);
        if (it == null) return;
        if (it.getAmount() > 1) it.setAmount(it.getAmount() - 1);
        else inv.setItem(slot, null);
    }

    private static int slot(String s) {
        switch (s.toLowerCase(Locale.ROOT)) {
            case "head": return 39;
            case "chest": return 38;
            case "legs": return 37;
            case "feet": return 36;
            case "offhand": return 40;
            default:
                int i = integer(s);
                if (i < 0 || i > 35) throw new IllegalArgumentException("slot must be 0-35, head, chest, legs, feet or offhand: " + s);
                return i;
        }
    }

    private static Material block(String s) {
        Material m = en(Material.class, s);
        if (!m.isBlock()) throw new IllegalArgumentException(m + " is not a block");
        return m;
    }

    private static <E extends Enum<E>> E en(Class<E> type, String s) {
        try {
            return Enum.valueOf(type, s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown " + type.getSimpleName() + ": " + s);
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + s);
        }
    }
}
