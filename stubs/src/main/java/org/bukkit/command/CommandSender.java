// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit.command;

import java.util.Set;
import java.util.function.Consumer;

/**
 * Someone who runs commands and receives messages. The host decides where the messages go.
 */
public class CommandSender {

    private final String name;
    private final Set<String> permissions;
    protected final Consumer<String> output;

    public CommandSender(String name, Set<String> permissions, Consumer<String> output) {
        this.name = name;
        this.permissions = permissions;
        this.output = output;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        output.accept(message);
    }
}
