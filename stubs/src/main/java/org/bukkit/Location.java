// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit;

/**
 * A point in a world.
 */
public record Location(World world, double x, double y, double z) {

    /** Throws IllegalArgumentException for a location in another world, as a server does. */
    public double distanceSquared(Location other) {
        if (!world.equals(other.world)) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.name()
                    + " and " + other.world.name());
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Location other) {
        return Math.sqrt(distanceSquared(other));
    }
}
