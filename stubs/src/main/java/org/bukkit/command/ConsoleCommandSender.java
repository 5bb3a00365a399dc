// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit.command;

import java.util.Set;
import java.util.function.Consumer;

/**
 * The server console, which holds every permission.
 */
public class ConsoleCommandSender extends CommandSender {

    public ConsoleCommandSender(Consumer<String> output) {
        super("CONSOLE", Set.of(), output);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
