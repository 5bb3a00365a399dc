// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit.command;

public interface CommandExecutor {

    /** Returns whether the command was used correctly. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
