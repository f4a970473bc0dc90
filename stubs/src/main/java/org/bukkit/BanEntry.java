// Stand-in for the Paper server: one entry of a ban list.
package org.bukkit;

import java.util.Date;

/**
 * Fixed once made here; Bukkit's BanEntry also has setters and save().
 */
public class BanEntry<T> {
    private final T target;
    private final String reason, source;
    private final Date created, expiration;

    BanEntry(T target, String reason, String source, Date created, Date expiration) {
        this.target = target; this.reason = reason; this.source = source; this.created = created; this.expiration = expiration;
    }

    public T getBanTarget() { return target; }
    public String getReason() { return reason; }
    public String getSource() { return source; }
    public Date getCreated() { return created; }
    public Date getExpiration() { return expiration; }
}
