// Stand-in for the Paper server: a totem in a hand saves an entity from death.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class EntityResurrectEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final EquipmentSlot hand;

    public EntityResurrectEvent(LivingEntity entity, EquipmentSlot hand) { this.entity = entity; this.hand = hand; }

    public LivingEntity getEntity() { return entity; }
    public EquipmentSlot getHand() { return hand; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
