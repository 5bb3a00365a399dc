// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit;

/**
 * The sounds that ObreTor and its config.yml name.
 */
public enum Sound {
    BLOCK_NOTE_BLOCK_CHIME,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_ATTACK_STRONG
}
