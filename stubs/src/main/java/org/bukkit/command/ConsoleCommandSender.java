// Stand-in for the Paper server: the console; what it is sent prints as [CONSOLE] text.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import standin.ConsoleServer;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(Component message) { ConsoleServer.say("CONSOLE", "", message); }
}
