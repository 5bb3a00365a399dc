// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * An online player, standing still where they joined.
 */
public class Player extends CommandSender {

    private final UUID uniqueId;
    private final Location location;

    public Player(String name, Location location, Set<String> permissions, Consumer<String> output) {
        super(name, permissions, output);
        // The same name always gives the same id, as on a server in offline mode.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getDisplayName() {
        return getName();
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    /** A player here hears a sound as one line of output. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        output.accept("sound " + sound + " " + volume + " " + pitch);
    }
}
