// Stand-in for the Paper server: an entity with a location, velocity, passengers and a data container.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id;
    private volatile Location loc;
    private volatile Vector velocity = new Vector(0, 0, 0);
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private volatile Entity vehicle;
    private volatile boolean onGround, removed;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(Location loc) { this(UUID.randomUUID(), loc); }
    protected Entity(UUID id, Location loc) { this.id = id; this.loc = loc.clone(); }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return loc.clone(); }
    public World getWorld() { return loc.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean isOnGround() { return onGround; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public Entity getVehicle() { return vehicle; }
    public boolean isInsideVehicle() { return vehicle != null; }
    public boolean leaveVehicle() { Entity v = vehicle; return v != null && v.removePassenger(this); }
    public boolean isValid() { return !removed; }
    /** Every entity here is player-sized: 0.6 wide and 1.8 high, standing on its location. */
    public BoundingBox getBoundingBox() { return new BoundingBox(loc.getX() - 0.3, loc.getY(), loc.getZ() - 0.3, loc.getX() + 0.3, loc.getY() + 1.8, loc.getZ() + 0.3); }

    /**
     * This always succeeds with no check, so an entity can be made to ride itself; the Paper
     * server refuses that.
     */
    public boolean addPassenger(Entity e) {
        e.leaveVehicle();
        passengers.add(e);
        e.vehicle = this;
        return true;
    }

    public boolean removePassenger(Entity e) {
        if (!passengers.remove(e)) return false;
        e.vehicle = null;
        return true;
    }

    /**
     * This compares only the locations, each within x, y and z of this one. The Paper server
     * instead grows this entity's bounding box by those amounts and returns the entities whose
     * boxes touch it.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location o = e.loc;
            if (e != this && Math.abs(o.getX() - loc.getX()) <= x && Math.abs(o.getY() - loc.getY()) <= y
                    && Math.abs(o.getZ() - loc.getZ()) <= z) out.add(e);
        }
        return out;
    }

    public void remove() {
        removed = true;
        for (Entity p : passengers) removePassenger(p);
        leaveVehicle();
        getWorld().removeEntity(this);
    }

    // stand-in: sets the location without any event
    public void moveTo(Location l) { loc = l.clone(); }
    public void setOnGround(boolean g) { onGround = g; }
}
