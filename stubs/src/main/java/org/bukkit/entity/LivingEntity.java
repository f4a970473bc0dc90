// Stand-in for the Paper server: an entity with health, a max-health attribute and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private volatile double health = 20;
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new ConcurrentHashMap<>();

    public LivingEntity(Location loc) { super(loc); }
    protected LivingEntity(UUID id, Location loc) { super(id, loc); }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public double getHealth() { return health; }
    public AttributeInstance getAttribute(Attribute a) { return a == Attribute.MAX_HEALTH ? maxHealth : null; }

    public void setHealth(double h) {
        if (h < 0 || h > maxHealth.getValue()) throw new IllegalArgumentException("health must be between 0 and " + maxHealth.getValue() + ": " + h);
        health = h;
    }

    /** Takes the damage straight off the health; no event is fired. */
    public void damage(double amount) { health = Math.max(0, health - amount); }
    /**
     * The source is ignored here. The Paper server credits the damage to that entity.
     */
    public void damage(double amount, Entity source) { damage(amount); }

    public boolean addPotionEffect(PotionEffect e) {
        effects.put(e.getType(), e);
        // Ticks become wall-clock time at 50 ms each, so 200 ticks ends 10 000 ms later. The Paper
        // server counts game ticks instead.
        effectEnds.put(e.getType(), e.getDuration() < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + e.getDuration() * 50L);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType t) { return live(t) != null; }

    public Collection<PotionEffect> getActivePotionEffects() {
        for (PotionEffectType t : new ArrayList<>(effects.keySet())) live(t);
        return new ArrayList<>(effects.values());
    }

    /** The effect of that type, dropped once its time is up. */
    private PotionEffect live(PotionEffectType t) {
        Long end = effectEnds.get(t);
        if (end != null && end <= System.currentTimeMillis()) { effects.remove(t); effectEnds.remove(t); }
        return effects.get(t);
    }

    /**
     * These three are always false here. The Paper server reports the entity's real state.
     */
    public boolean isGliding() { return false; }
    public boolean isSwimming() { return false; }
    public boolean isRiptiding() { return false; }
}
