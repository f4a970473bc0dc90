// Stand-in for the Paper server: a ban list; an expired entry counts as not banned.
package org.bukkit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BanList<T> {
    /**
     * Only PROFILE here; Bukkit's BanList.Type also has IP and NAME.
     */
    public enum Type { PROFILE }

    private final Map<T, BanEntry<T>> entries = new LinkedHashMap<>();

    public synchronized BanEntry<T> addBan(T target, String reason, Date expires, String source) {
        BanEntry<T> e = new BanEntry<>(target, reason, source, new Date(), expires);
        entries.put(target, e);
        return e;
    }

    public synchronized BanEntry<T> getBanEntry(T target) {
        dropExpired();
        return entries.get(target);
    }

    public boolean isBanned(T target) { return getBanEntry(target) != null; }

    public synchronized Set<BanEntry<T>> getEntries() {
        dropExpired();
        return new LinkedHashSet<>(entries.values());
    }

    public synchronized void pardon(T target) { entries.remove(target); }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        entries.values().removeIf(e -> e.getExpiration() != null && e.getExpiration().getTime() <= now);
    }
}
