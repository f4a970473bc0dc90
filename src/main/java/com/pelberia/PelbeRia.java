/*
 * Bootstraps the plugin. On enable it stores a static self-reference and writes the default
 * config. It then builds the manager, GUI and check objects, each of which is handed this plugin
 * instance, and registers the event listeners and the two command executors. Last it starts the
 * background tasks and logs the server version. Other classes reach the shared objects through the
 * getters, which only return values once onEnable has assigned them. On disable the only work done
 * is switching staff mode off for everyone.
 */
package com.pelberia;

import com.pelberia.checks.BlockBreakChecks;
import com.pelberia.checks.BowAimbotPunisher;
import com.pelberia.checks.CombatChecks;
import com.pelberia.checks.InventoryChecks;
import com.pelberia.checks.MiscChecks;
import com.pelberia.checks.MovementChecks;
import com.pelberia.checks.TeleportCheck;
import com.pelberia.checks.XrayChecks;
import com.pelberia.commands.PelbeRiaCommand;
import com.pelberia.commands.StaffModeCommand;
import com.pelberia.gui.CategorySelectGUI;
import com.pelberia.gui.CheatSelectGUI;
import com.pelberia.gui.ConfirmBanGUI;
import com.pelberia.gui.DurationSelectGUI;
import com.pelberia.gui.FlagCompassGUI;
import com.pelberia.gui.UnbanGUI;
import com.pelberia.listeners.BanJoinListener;
import com.pelberia.listeners.BlockBreakListener;
import com.pelberia.listeners.BowListener;
import com.pelberia.listeners.ChatInputListener;
import com.pelberia.listeners.CombatListener;
import com.pelberia.listeners.CompassListener;
import com.pelberia.listeners.FreezeListener;
import com.pelberia.listeners.InventoryListener;
import com.pelberia.listeners.MiscListener;
import com.pelberia.listeners.MovementListener;
import com.pelberia.listeners.StaffDyeListener;
import com.pelberia.listeners.StaffToolListener;
import com.pelberia.listeners.TeleportListener;
import com.pelberia.listeners.UpdateListener;
import com.pelberia.managers.FlagManager;
import com.pelberia.managers.FreezeManager;
import com.pelberia.managers.NotificationManager;
import com.pelberia.managers.PunishmentManager;
import com.pelberia.managers.StaffManager;
import com.pelberia.managers.UpdateCheck;
import com.pelberia.managers.VanishManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class PelbeRia extends JavaPlugin {

    /**
     * Set as the first step of onEnable, so getInstance returns null until the plugin has been
     * enabled.
     */
    private static PelbeRia instance;

    // Managers
    private FlagManager flagManager;
    /**
     * This object is also registered as an event listener in onEnable, so its handlers and the
     * getter share one instance.
     */
    private VanishManager vanishManager;
    private StaffManager staffManager;
    private FreezeManager freezeManager;
    private PunishmentManager punishmentManager;
    private NotificationManager notificationManager;
    private UpdateCheck updateCheck;

    // GUIs
    private FlagCompassGUI compassGUI;
    /**
     * Each GUI object is both kept here and registered as a listener, so the instance other code
     * reaches through a getter is the same one whose handlers receive the events.
     */
    private DurationSelectGUI durationSelectGUI;
    private CategorySelectGUI categorySelectGUI;
    private CheatSelectGUI cheatSelectGUI;
    private ConfirmBanGUI confirmBanGUI;
    private UnbanGUI unbanGUI;

    // Checks
    private MovementChecks movementChecks;
    /**
     * The check objects are only created and exposed through getters; none of them is registered
     * as a listener here.
     */
    private CombatChecks combatChecks;
    private BowAimbotPunisher bowAimbotPunisher;
    private TeleportCheck teleportCheck;
    private BlockBreakChecks blockBreakChecks;
    private InventoryChecks inventoryChecks;
    private MiscChecks miscChecks;
    private XrayChecks xrayChecks;

    @Override
    public void onEnable() {
        // Assigned before anything else, so any code run from the constructors below that calls
        // getInstance gets this plugin rather than null.
        instance = this;

        // Copies the bundled config.yml into the data folder only when no file exists there, so
        // edited values on a server are kept. It runs before any object is built, so later
        // getConfig lookups, such as the bow punisher's self-damage, read this file.
        saveDefaultConfig();

        // Initialize managers
        this.flagManager = new FlagManager(this);
        this.vanishManager = new VanishManager(this);
        this.staffManager = new StaffManager(this);
        this.freezeManager = new FreezeManager(this);
        this.punishmentManager = new PunishmentManager(this);
        this.notificationManager = new NotificationManager(this);
        this.updateCheck = new UpdateCheck(this);

        // Initialize GUIs
        this.compassGUI = new FlagCompassGUI(this);
        // GUIs are built after all managers, so a GUI constructor that asks the plugin for a
        // manager already gets an assigned one.
        this.durationSelectGUI = new DurationSelectGUI(this);
        this.categorySelectGUI = new CategorySelectGUI(this);
        this.cheatSelectGUI = new CheatSelectGUI(this);
        this.confirmBanGUI = new ConfirmBanGUI(this);
        this.unbanGUI = new UnbanGUI(this);

        // Initialize checks
        this.movementChecks = new MovementChecks(this);
        this.combatChecks = new CombatChecks(this);
        this.bowAimbotPunisher = new BowAimbotPunisher(this);
        this.teleportCheck = new TeleportCheck(this);
        this.blockBreakChecks = new BlockBreakChecks(this);
        this.inventoryChecks = new InventoryChecks(this);
        this.miscChecks = new MiscChecks(this);
        this.xrayChecks = new XrayChecks(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(new MovementListener(this), this);
        // Listeners are created inline and not stored. By this point every manager, GUI and check
        // field has been assigned, so a listener that reads them through the plugin does not see
        // null.
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new BowListener(this), this);
        getServer().getPluginManager().registerEvents(new StaffDyeListener(this), this);
        getServer().getPluginManager().registerEvents(new StaffToolListener(this), this);
        getServer().getPluginManager().registerEvents(new CompassListener(this), this);
        getServer().getPluginManager().registerEvents(new FreezeListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatInputListener(this), this);
        getServer().getPluginManager().registerEvents(new TeleportListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockBreakListener(this), this);
        getServer().getPluginManager().registerEvents(new BanJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new UpdateListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        getServer().getPluginManager().registerEvents(new MiscListener(this), this);

        // Register GUI listeners
        getServer().getPluginManager().registerEvents(compassGUI, this);
        getServer().getPluginManager().registerEvents(durationSelectGUI, this);
        getServer().getPluginManager().registerEvents(categorySelectGUI, this);
        getServer().getPluginManager().registerEvents(cheatSelectGUI, this);
        getServer().getPluginManager().registerEvents(confirmBanGUI, this);
        getServer().getPluginManager().registerEvents(unbanGUI, this);
        getServer().getPluginManager().registerEvents(vanishManager, this);

        // Register commands
        getCommand("staffmode").setExecutor(new StaffModeCommand(this));
        // getCommand returns null for a name not declared in plugin.yml, so both "staffmode" and
        // "pelberia" must be listed there or enabling fails with a NullPointerException.
        getCommand("pelberia").setExecutor(new PelbeRiaCommand(this));

        // Start background tasks
        flagManager.startCleanupTask();
        // Background work starts last, after every object exists and every handler is registered.
        vanishManager.startVanishRefreshTask();
        updateCheck.checkAsync();
        updateCheck.startRepeatingCheck();

        String bukkitVer = getServer().getBukkitVersion();
        String mcVer;
        try {
            // Catching Throwable rather than Exception also catches the NoSuchMethodError thrown
            // when the running server API lacks this method. In that case the Bukkit version
            // string is logged in its place.
            mcVer = getServer().getMinecraftVersion();
        } catch (Throwable t) {
            mcVer = bukkitVer;
        }

        getLogger().info("PelbeRia v" + getDescription().getVersion() + " enabled on Minecraft " + mcVer + " (Bukkit " + bukkitVer + ")");
        getLogger().info("Compatible with Paper 1.21.11 and all newer versions (1.21.x, 26.1, 26.2, 26.3+).");
    }

    @Override
    public void onDisable() {
        // Disable all staff mode players
        if (staffManager != null) {
            staffManager.disableAll();
        }

        getLogger().info("PelbeRia disabled.");
    }

    // Getters
    public static PelbeRia getInstance() { return instance; }
    /**
     * Each getter returns the field exactly as onEnable left it, with no lazy creation. It yields
     * null before enable, or after an enable that failed before that assignment.
     */
    public FlagManager getFlagManager() { return flagManager; }
    public VanishManager getVanishManager() { return vanishManager; }
    public StaffManager getStaffManager() { return staffManager; }
    public FreezeManager getFreezeManager() { return freezeManager; }
    public PunishmentManager getPunishmentManager() { return punishmentManager; }
    public NotificationManager getNotificationManager() { return notificationManager; }
    public UpdateCheck getUpdateCheck() { return updateCheck; }
    public FlagCompassGUI getCompassGUI() { return compassGUI; }
    public DurationSelectGUI getDurationSelectGUI() { return durationSelectGUI; }
    public CategorySelectGUI getCategorySelectGUI() { return categorySelectGUI; }
    public CheatSelectGUI getCheatSelectGUI() { return cheatSelectGUI; }
    public ConfirmBanGUI getConfirmBanGUI() { return confirmBanGUI; }
    public UnbanGUI getUnbanGUI() { return unbanGUI; }
    public MovementChecks getMovementChecks() { return movementChecks; }
    public CombatChecks getCombatChecks() { return combatChecks; }
    public BowAimbotPunisher getBowAimbotPunisher() { return bowAimbotPunisher; }
    public TeleportCheck getTeleportCheck() { return teleportCheck; }
    public BlockBreakChecks getBlockBreakChecks() { return blockBreakChecks; }
    public InventoryChecks getInventoryChecks() { return inventoryChecks; }
    public MiscChecks getMiscChecks() { return miscChecks; }
    public XrayChecks getXrayChecks() { return xrayChecks; }
}
