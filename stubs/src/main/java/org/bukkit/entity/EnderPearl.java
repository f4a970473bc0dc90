// Stand-in for the Paper server: a thrown ender pearl.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderPearl extends Projectile {
    public EnderPearl(Location loc) { super(loc); loc.getWorld().addEntity(this); }
}
