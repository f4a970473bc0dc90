// Stand-in for the Paper server: a vehicle (the console's boat).
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {
    public Vehicle(Location loc) { super(loc); loc.getWorld().addEntity(this); }
}
