// Stand-in for the Bukkit API (stubs/): only the members ObreTor calls, not the real class.
package org.bukkit;

public final class ChatColor {

    private ChatColor() {
    }

    /** Hands on to bungeecord-chat, which turns the given code character into section signs. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
    }
}
