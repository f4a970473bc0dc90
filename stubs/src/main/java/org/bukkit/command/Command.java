// Stand-in for the Paper server: a command and its usage.
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) { this.usage = usage; }

    public String getUsage() { return usage; }
}
