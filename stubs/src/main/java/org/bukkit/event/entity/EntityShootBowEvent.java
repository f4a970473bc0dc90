// Stand-in for the Paper server: an entity shoots a bow, launching a projectile.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * This stub lacks Bukkit's getBow, getForce and setProjectile, so the projectile cannot be
 * swapped.
 */
public class EntityShootBowEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final Entity projectile;

    public EntityShootBowEvent(LivingEntity entity, Entity projectile) { this.entity = entity; this.projectile = projectile; }

    public LivingEntity getEntity() { return entity; }
    public Entity getProjectile() { return projectile; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
