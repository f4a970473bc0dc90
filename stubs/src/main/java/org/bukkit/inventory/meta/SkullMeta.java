// Stand-in for the Paper server: a player head's meta, which also keeps its owner.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() { return owner; }
    public boolean setOwningPlayer(OfflinePlayer p) { owner = p; return true; }
    @Override public boolean isEmpty() { return super.isEmpty() && owner == null; }

    @Override public SkullMeta clone() {
        SkullMeta m = copyInto(new SkullMeta());
        m.owner = owner;
        return m;
    }
}
