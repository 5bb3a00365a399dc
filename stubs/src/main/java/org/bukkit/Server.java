// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * The host that loads plug-ins; standin.StandInServer is the one implementation.
 */
public interface Server {

    /** The online player with this name, ignoring case, or null. */
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();
}
