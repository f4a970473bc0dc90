// Stand-in for the Paper server: an arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends AbstractArrow {
    public Arrow(Location loc) { super(loc); loc.getWorld().addEntity(this); }
}
