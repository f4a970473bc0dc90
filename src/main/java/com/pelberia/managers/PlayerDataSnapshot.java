/*
 * Copies a player's inventory, game mode, vitals, experience and location into final fields
 * through capture, and writes them back with restore. Item stacks and the location are cloned on
 * capture, and the items are cloned again on restore. One snapshot can therefore be restored
 * several times without sharing stacks with the live inventory.
 */
package com.pelberia.managers;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Snapshot of a player's inventory, gamemode, health + max-health, hunger, experience
 * and location, which can be restored onto the same player later.
 */
public class PlayerDataSnapshot {

    public final UUID playerId;

    // Inventory
    public final ItemStack[] inventory;
    public final ItemStack[] armor;
    public final ItemStack offhand;
    public final int heldSlot;

    // Gamemode + vitals
    public final GameMode gameMode;
    public final double health;
    public final double maxHealth;          // MAX_HEALTH attribute base value
    public final int food;
    public final float saturation;
    public final float exhaustion;

    // Experience
    public final int xpLevel;
    public final float xpProgress;          // exp bar 0.0..1.0
    public final int xpTotal;               // total experience points

    // Location at capture time
    public final Location location;

    private PlayerDataSnapshot(Player p) {
        this.playerId = p.getUniqueId();

        PlayerInventory inv = p.getInventory();
        this.inventory = cloneArray(inv.getContents());
        this.armor     = cloneArray(inv.getArmorContents());
        this.offhand   = inv.getItemInOffHand() == null ? null : inv.getItemInOffHand().clone();
        this.heldSlot  = inv.getHeldItemSlot();

        this.gameMode    = p.getGameMode();
        this.health      = p.getHealth();
        AttributeInstance maxAttr = p.getAttribute(Attribute.MAX_HEALTH);
        // The base value excludes attribute modifiers; 20.0 is used when the player has no
        // MAX_HEALTH attribute.
        this.maxHealth   = maxAttr == null ? 20.0 : maxAttr.getBaseValue();
        this.food        = p.getFoodLevel();
        this.saturation  = p.getSaturation();
        this.exhaustion  = p.getExhaustion();

        this.xpLevel     = p.getLevel();
        this.xpProgress  = p.getExp();
        this.xpTotal     = p.getTotalExperience();

        // Cloned so that later movement of the player does not change the stored position.
        this.location    = p.getLocation().clone();
    }

    public static PlayerDataSnapshot capture(Player p) {
        return new PlayerDataSnapshot(p);
    }

    /** Restore the snapshot onto the same player; ignored for any other player. */
    public void restore(Player p) {
        if (!p.getUniqueId().equals(playerId)) return;

        PlayerInventory inv = p.getInventory();
        inv.setContents(cloneArray(inventory));
        inv.setArmorContents(cloneArray(armor));
        inv.setItemInOffHand(offhand == null ? null : offhand.clone());
        inv.setHeldItemSlot(heldSlot);

        p.setGameMode(gameMode);

        // Base max health is set before health, and health is clamped to it: a captured health of
        // 30 with a base of 20 is restored as 20.
        AttributeInstance maxAttr = p.getAttribute(Attribute.MAX_HEALTH);
        if (maxAttr != null) maxAttr.setBaseValue(maxHealth);
        p.setHealth(Math.min(health, maxHealth));
        p.setFoodLevel(food);
        p.setSaturation(saturation);
        p.setExhaustion(exhaustion);

        p.setLevel(xpLevel);
        p.setExp(xpProgress);
        p.setTotalExperience(xpTotal);

        // Location: teleport back only if the player is still in the captured world.
        if (location.getWorld() != null && p.getWorld().equals(location.getWorld())) {
            p.teleport(location);
        }
    }

    /**
     * Null input becomes an empty array. Null slots stay null at the same index, so slot positions
     * line up on restore.
     */
    private static ItemStack[] cloneArray(ItemStack[] src) {
        if (src == null) return new ItemStack[0];
        ItemStack[] out = new ItemStack[src.length];
        for (int i = 0; i < src.length; i++) out[i] = src[i] == null ? null : src[i].clone();
        return out;
    }
}
