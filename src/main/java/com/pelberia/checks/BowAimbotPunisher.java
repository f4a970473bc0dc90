package com.pelberia.checks;

import com.pelberia.PelbeRia;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Punishment for bow aimbot: the cheater takes self-damage and an arrow is
 * fired back at them.
 */
public class BowAimbotPunisher {

    /** PersistentData marker for arrows spawned by this punisher. */
    public static final NamespacedKey REFLECTED_KEY =
            new NamespacedKey("pelberia", "reflected_arrow");

    private final PelbeRia plugin;

    public BowAimbotPunisher(PelbeRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Removes the original projectile, damages the cheater once with a hit sound,
     * then spawns a marked arrow behind the cheater flying towards their eye.
     */
    public void punish(Player cheater, Entity originalProjectile) {
        if (cheater == null || !cheater.isOnline()) return;

        // 1) remove the original projectile
        if (originalProjectile != null) originalProjectile.remove();

        // 2) one self-damage plus hit sound
        double selfDmg = plugin.getConfig().getDouble("checks.bowaimbot.self-damage", 6.0);
        // The cheater is passed as the damage source, so the hit counts as self-inflicted.
        cheater.damage(selfDmg, cheater);
        cheater.playSound(cheater.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f, 0.7f);

        // 3) fire an arrow from behind the cheater back at his eye
        Location eye = cheater.getEyeLocation();
        Vector dir = eye.getDirection();
        // Spawns two blocks behind the eye, along the look direction.
        Location spawnAt = eye.clone().subtract(dir.clone().multiply(2.0));
        Arrow reflected = cheater.getWorld().spawnArrow(
                spawnAt, dir, 1.6f, 12.0f);
        reflected.setShooter(cheater);
        reflected.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        reflected.setPierceLevel(0);
        Vector toCheater = cheater.getEyeLocation().toVector().subtract(spawnAt.toVector());
        // Replaces the spawn velocity with 1.6 blocks per tick aimed straight at the current eye,
        // removing the 12-degree spread passed to spawnArrow. This is skipped only when the spawn
        // point coincides with the eye.
        if (toCheater.lengthSquared() > 0.0001) {
            toCheater.normalize().multiply(1.6);
            reflected.setVelocity(toCheater);
        }
        // The marker lets other handlers tell these arrows apart from arrows that players shoot.
        reflected.getPersistentDataContainer().set(
                REFLECTED_KEY, PersistentDataType.BYTE, (byte) 1);
    }
}
