// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods receive events once registered.
 */
public interface Listener {
}
