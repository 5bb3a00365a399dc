// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit.command;

/**
 * A command that a plug-in declares; PluginCommand is the only kind here.
 */
public abstract class Command {
}
