// Stand-in for the Paper server: a human with a name, game mode, inventory, cursor and open inventory.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import standin.ConsoleServer;

public class HumanEntity extends LivingEntity {
    private final String name;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView own = new InventoryView(this, new Inventory(InventoryType.CRAFTING, 5, Component.text("Crafting")));
    private volatile InventoryView open;
    private volatile ItemStack cursor;

    protected HumanEntity(String name, UUID id, Location loc) { super(id, loc); this.name = name; }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode m) { gameMode = m; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack i) { cursor = i == null || i.getType().isAir() ? null : i; }

    /** The open inventory, or the player's own when none is open. */
    public InventoryView getOpenInventory() { InventoryView v = open; return v == null ? own : v; }

    public InventoryView openInventory(Inventory inv) {
        InventoryView v = new InventoryView(this, inv);
        open = v;
        ConsoleServer.showOpened(name, inv);
        return v;
    }

    /** Closes the open inventory; an item on the cursor goes back into the first free slot. */
    public void closeInventory() {
        open = null;
        if (cursor != null) {
            int free = inventory.firstEmpty();
            if (free >= 0) { inventory.setItem(free, cursor); cursor = null; }
        }
    }
}
