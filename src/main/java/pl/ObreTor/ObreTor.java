package pl.ObreTor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import pl.ObreTor.commands.ChatCommands;
import pl.ObreTor.listeners.PlayerListener;

/**
 * The plugin's main class. It registers /pchat and the chat listener, and holds the spy and mute
 * state they share. That state lives in memory only, so it ends with a restart.
 */
public class ObreTor extends JavaPlugin {

    private final Set<UUID> spyMode = new HashSet<>();
    // The end of each mute in epoch milliseconds; null marks a permanent mute.
    private final Map<UUID, Long> mutes = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();

        ChatCommands commands = new ChatCommands(this);
        PluginCommand pchat = getCommand("pchat");
        pchat.setExecutor(commands);
        pchat.setTabCompleter(commands);

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
    }

    public void toggleSpyMode(UUID uuid) {
        if (!spyMode.remove(uuid)) {
            spyMode.add(uuid);
        }
    }

    public boolean isSpyModeEnabled(UUID uuid) {
        return spyMode.contains(uuid);
    }

    public Set<UUID> getSpyMode() {
        return spyMode;
    }

    public void mutePlayer(UUID uuid) {
        mutes.put(uuid, null);
    }

    public void mutePlayer(UUID uuid, long seconds) {
        mutes.put(uuid, System.currentTimeMillis() + seconds * 1000);
    }

    public void unmutePlayer(UUID uuid) {
        mutes.remove(uuid);
    }

    public Long getMuteExpiry(UUID uuid) {
        return mutes.get(uuid);
    }

    /**
     * True for a permanent mute and for a timed one that has not run out, so a player whose mute
     * has ended can be muted again and is not listed as muted.
     */
    public boolean isMuted(UUID uuid) {
        if (!mutes.containsKey(uuid)) {
            return false;
        }
        Long expiry = mutes.get(uuid);
        return expiry == null || expiry > System.currentTimeMillis();
    }
}
