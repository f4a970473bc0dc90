// Stand-in for the Paper server: a projectile and who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private volatile Entity shooter;

    public Projectile(Location loc) { super(loc); }

    public Entity getShooter() { return shooter; }
    public void setShooter(Entity s) { shooter = s; }
}
