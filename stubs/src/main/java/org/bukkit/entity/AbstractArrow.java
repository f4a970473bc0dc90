// Stand-in for the Paper server: an arrow's pickup status and pierce level.
package org.bukkit.entity;

import org.bukkit.Location;

public class AbstractArrow extends Projectile {
    public enum PickupStatus { DISALLOWED, ALLOWED }

    private volatile PickupStatus pickup = PickupStatus.ALLOWED;
    private volatile int pierce;

    public AbstractArrow(Location loc) { super(loc); }

    public void setPickupStatus(PickupStatus s) { pickup = s; }
    public void setPierceLevel(int p) { pierce = p; }
}
