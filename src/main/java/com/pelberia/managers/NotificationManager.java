package com.pelberia.managers;

import com.pelberia.PelbeRia;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the UUIDs of staff who turned PelbeRia notifications off (flag alerts, ban and unban
 * broadcasts, vanish notes, update notices). Everyone else receives them.
 */
public class NotificationManager {

    private final PelbeRia plugin;
    /** In memory only, like the other managers, so every restart turns notifications back on. */
    private final Set<UUID> disabled = ConcurrentHashMap.newKeySet();

    public NotificationManager(PelbeRia plugin) { this.plugin = plugin; }

    public boolean isDisabled(UUID id) { return disabled.contains(id); }

    /** Flips the player's setting and returns true when notifications are now on. */
    public boolean toggle(UUID id) {
        if (disabled.remove(id)) return true;
        disabled.add(id);
        return false;
    }
}
