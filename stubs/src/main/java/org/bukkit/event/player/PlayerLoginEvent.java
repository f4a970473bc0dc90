// Stand-in for the Paper server: a player is logging in; a handler may refuse them.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_BANNED }

    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public PlayerLoginEvent(Player p) { super(p); }

    public Result getResult() { return result; }
    public Component kickMessage() { return message; }
    public void disallow(Result r, Component m) { result = r; message = m; }
}
