// Stand-in for the Paper server: an item's display name, lore, flags, enchantments and data container.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private final EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component c) { displayName = c; }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> l) { lore = l == null ? null : new ArrayList<>(l); }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public int getEnchantLevel(Enchantment e) { return enchants.getOrDefault(e, 0); }
    /**
     * The level is stored as given and true is returned. Bukkit refuses an out-of-range level
     * unless ignoreLimits is set, and returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLimits) { enchants.put(e, level); return true; }

    public boolean isEmpty() { return displayName == null && lore == null && flags.isEmpty() && enchants.isEmpty() && data.isEmpty(); }

    @Override public ItemMeta clone() { return copyInto(new ItemMeta()); }

    protected <M extends ItemMeta> M copyInto(M m) {
        ItemMeta c = m;
        c.displayName = displayName;
        c.lore = lore == null ? null : new ArrayList<>(lore);
        c.flags.addAll(flags);
        c.enchants.putAll(enchants);
        c.data = data.copy();
        return m;
    }
}
