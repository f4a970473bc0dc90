// Stand-in for the Paper server: a chat message, fired off the main thread.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private Component message;

    public AsyncChatEvent(Player p, Component message) { super(p); this.message = message; }

    public Component message() { return message; }
    public void message(Component m) { message = m; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
