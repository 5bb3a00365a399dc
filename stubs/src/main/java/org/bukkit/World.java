// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit;

/**
 * A world, known by its name: two worlds of the same name are the same world.
 */
public record World(String name) {
}
