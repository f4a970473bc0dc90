// Stand-in for the Paper server: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;
import org.bukkit.profile.PlayerProfile;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOp();
    PlayerProfile getPlayerProfile();
}
