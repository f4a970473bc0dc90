// Stand-in for the Paper server: a command plugin.yml declares, and the executor that runs it.
package org.bukkit.command;

public class PluginCommand extends Command {
    private volatile CommandExecutor executor;

    public PluginCommand(String usage) { super(usage); }

    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor e) { executor = e; }
}
