/*
 * Shows the second ban-flow screen: a 54-slot chest listing the check types of one category, each
 * with an icon, plus a back arrow and a header that counts the types. The screen stores no
 * category field. Instead, onClick recovers the category by matching the plain-text title against
 * TITLE_PREFIX plus each category's display name. It then maps the clicked raw slot back to a
 * check type using the same slot array that open filled. Choosing a type writes its default reason
 * into the staff member's PendingFlow and hands over to ConfirmBanGUI, while the back arrow
 * reopens CategorySelectGUI.
 */
package com.pelberia.gui;

import com.pelberia.PelbeRia;
import com.pelberia.managers.FlagManager;
import com.pelberia.managers.PunishmentManager;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Step 2 of the ban flow: pick the specific cheat from a category.
 */
public class CheatSelectGUI implements Listener {

    /**
     * The other two screens' titles also start with this prefix. onClick turns them away through
     * its explicit check for CategorySelectGUI.TITLE and through the category match.
     */
    public static final String TITLE_PREFIX = "PelbeRia — ";
    private final PelbeRia plugin;

    public CheatSelectGUI(PelbeRia plugin) { this.plugin = plugin; }

    /**
     * Unlike the other screens, this one does not check for a PendingFlow, so it can open without
     * one. A flow is needed only when a type is clicked.
     */
    public void open(Player staff, FlagManager.Category category) {
        Inventory inv = Bukkit.createInventory(null, 54,
            Component.text(TITLE_PREFIX + category.display).color(category.color));

        List<FlagManager.CheckType> cheats = FlagManager.CheckType.inCategory(category);
        // The slots cover columns 1–7 of rows 1–4 (slot = 9 × row + column, e.g. 10 = 9 × 1 + 1),
        // leaving a border. That gives 28 places, so a category's types past the 28th are neither
        // drawn nor selectable.
        int[] slots = {10, 11, 12, 13, 14, 15, 16,
                       19, 20, 21, 22, 23, 24, 25,
                       28, 29, 30, 31, 32, 33, 34,
                       37, 38, 39, 40, 41, 42, 43};
        // The i-th type in the list goes to slots[i]; for example, the ninth type (i = 8) lands in
        // slot 20.
        for (int i = 0; i < cheats.size() && i < slots.length; i++) {
            FlagManager.CheckType t = cheats.get(i);
            inv.setItem(slots[i], make(t));
        }

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bm = back.getItemMeta();
        bm.displayName(Component.text("← Back to Categories", NamedTextColor.AQUA)
            .decorate(TextDecoration.BOLD));
        back.setItemMeta(bm);
        // Slot 45 is the bottom-left cell of the six-row chest, and onClick checks it by number.
        inv.setItem(45, back);

        // Header
        ItemStack header = new ItemStack(Material.BOOK);
        ItemMeta hm = header.getItemMeta();
        hm.displayName(Component.text(category.display + " Cheats", category.color)
            .decorate(TextDecoration.BOLD));
        // The count is the size of the whole category list, taken before the 28-slot limit is
        // applied.
        hm.lore(List.of(Component.text(cheats.size() + " cheat types available", NamedTextColor.GRAY)));
        header.setItemMeta(hm);
        inv.setItem(4, header);

        staff.openInventory(inv);
    }

    /**
     * The lore marks every listed type as a ban reason; onClick then turns the clicked type into
     * that reason.
     */
    private ItemStack make(FlagManager.CheckType t) {
        ItemStack item = new ItemStack(checkIcon(t));
        ItemMeta m = item.getItemMeta();
        m.displayName(Component.text(t.display).color(t.color).decorate(TextDecoration.BOLD));
        m.lore(List.of(
            Component.text("Category: " + t.category.display, NamedTextColor.DARK_GRAY),
            Component.text("Click to select as ban reason", NamedTextColor.AQUA)
        ));
        m.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(m);
        return item;
    }

    /**
     * A switch expression over an enum must cover every constant, so adding a CheckType without a
     * case here stops compilation. Several types share an icon, for example SHIELD and BOW, so the
     * item alone does not identify the type; onClick maps by slot instead.
     */
    private Material checkIcon(FlagManager.CheckType t) {
        return switch (t) {
            case FLY -> Material.FEATHER;
            case AIR_WALK -> Material.WHITE_WOOL;
            case SPEED -> Material.SUGAR;
            case BUNNY_HOP -> Material.RABBIT_FOOT;
            case HIGH_JUMP -> Material.SLIME_BLOCK;
            case LONG_JUMP -> Material.LEATHER_BOOTS;
            case STEP -> Material.STONE_SLAB;
            case SPIDER -> Material.COBWEB;
            case JESUS -> Material.WATER_BUCKET;
            case GLIDE -> Material.ELYTRA;
            case NO_FALL -> Material.PRISMARINE_SHARD;
            case TELEPORT -> Material.ENDER_PEARL;
            case TIMER -> Material.CLOCK;
            case BLINK -> Material.ENDER_EYE;
            case BOAT_FLY -> Material.OAK_BOAT;
            case ELYTRA_FLY -> Material.FIREWORK_ROCKET;
            case DOLPHIN_SPEED -> Material.TROPICAL_FISH;
            case SAFE_WALK -> Material.STRING;
            case NO_SLOW -> Material.LEATHER;
            case INVENTORY_MOVE -> Material.CHEST_MINECART;
            case KILL_AURA -> Material.IRON_SWORD;
            case REACH -> Material.STICK;
            case ANTI_KNOCKBACK -> Material.SHIELD;
            case CRITICALS -> Material.GOLDEN_SWORD;
            case TRIGGER_BOT -> Material.REPEATING_COMMAND_BLOCK;
            case AUTO_BLOCK -> Material.SHIELD;
            case AUTO_CLICKER -> Material.STONE_BUTTON;
            case AIM_ASSIST -> Material.BOW;
            case HITBOX -> Material.TARGET;
            case MULTI_AURA -> Material.NETHERITE_SWORD;
            case BOW_AIMBOT -> Material.BOW;
            case SCAFFOLD -> Material.SCAFFOLDING;
            case FAST_PLACE -> Material.BRICKS;
            case FAST_BREAK -> Material.GOLDEN_PICKAXE;
            case NUKER -> Material.TNT;
            case AUTO_MINE -> Material.DIAMOND_PICKAXE;
            case GHOST_HAND -> Material.BARRIER;
            case XRAY -> Material.DIAMOND_ORE;
            case CHEST_STEALER -> Material.CHEST;
            case AUTO_ARMOR -> Material.DIAMOND_CHESTPLATE;
            case AUTO_TOTEM -> Material.TOTEM_OF_UNDYING;
            case REFILL -> Material.BREAD;
            case FAST_DROP -> Material.HOPPER;
            case FAST_USE -> Material.END_ROD;
            case FAST_EAT -> Material.APPLE;
            case FAST_BOW -> Material.BOW;
            case FAST_PROJECTILE -> Material.ARROW;
            case PACKET_SPAM -> Material.PAPER;
            case ILLEGAL_PITCH -> Material.COMPASS;
            case ROTATION -> Material.FEATHER;
            case OMNI_SPRINT -> Material.SUGAR;
            case OMNI_WALK -> Material.LEATHER_BOOTS;
            case FREECAM -> Material.ENDER_EYE;
            case VEHICLE_FLY -> Material.MINECART;
            case VEHICLE_SPEED -> Material.OAK_BOAT;
            case ENTITY_SPEED -> Material.SADDLE;
            case LIQUID_WALK -> Material.WATER_BUCKET;
            case LIQUID_SPEED -> Material.TROPICAL_FISH;
            case LADDER_SPEED -> Material.LADDER;
            case VINE_SPEED -> Material.VINE;
            case WEB_SPEED -> Material.COBWEB;
            case ICE_SPEED -> Material.BLUE_ICE;
            case SPRINT_RESET -> Material.SUGAR;
            case ANTI_LEVITATION -> Material.SHULKER_SHELL;
            case ANTI_COBWEB -> Material.SHEARS;
            case AUTO_FISH -> Material.FISHING_ROD;
            case AUTO_RESPAWN -> Material.TOTEM_OF_UNDYING;
            case AUTO_RECONNECT -> Material.RED_BED;
        };
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The title is compared as plain text because its colour varies by category, unlike the
        // other two screens, which compare the full component.
        String title = PlainTextComponentSerializer
            .plainText().serialize(e.getView().title());
        if (!title.startsWith(TITLE_PREFIX)) return;
        // Skip category select (handled by CategorySelectGUI)
        if (title.equals(CategorySelectGUI.TITLE)) return;

        // Determine category from title
        FlagManager.Category matched = null;
        for (FlagManager.Category c : FlagManager.Category.values()) {
            // For example, a title equal to the prefix followed by MOVEMENT's display name selects
            // MOVEMENT; any title matching no category is ignored below.
            if (title.equals(TITLE_PREFIX + c.display)) { matched = c; break; }
        }
        // Inventories with the prefix but no matching category return before the click is
        // cancelled, so their clicks proceed normally.
        if (matched == null) return;

        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player staff)) return;
        int slot = e.getRawSlot();
        // The back button is handled before the empty-slot check and does not depend on any flow.
        if (slot == 45) {
            // Back
            plugin.getCategorySelectGUI().open(staff);
            return;
        }
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Map slot → cheat
        List<FlagManager.CheckType> cheats = FlagManager.CheckType.inCategory(matched);
        int[] slots = {10, 11, 12, 13, 14, 15, 16,
                       19, 20, 21, 22, 23, 24, 25,
                       28, 29, 30, 31, 32, 33, 34,
                       37, 38, 39, 40, 41, 42, 43};
        // Only the first 28 types can match, mirroring the limit in open. Clicks on the header or
        // on a non-listed slot find no match and do nothing.
        for (int i = 0; i < cheats.size() && i < slots.length; i++) {
            if (slots[i] == slot) {
                FlagManager.CheckType t = cheats.get(i);
                PunishmentManager pm = plugin.getPunishmentManager();
                PunishmentManager.PendingFlow flow = pm.getFlow(staff.getUniqueId());
                // Without a flow the click is already cancelled but otherwise does nothing, and
                // the screen stays open with no message.
                if (flow != null) {
                    // Selecting a type overwrites any reason already stored on the flow.
                    flow.reason = PunishmentManager.defaultReasonFor(t);
                    plugin.getConfirmBanGUI().open(staff);
                }
                return;
            }
        }
    }
}
