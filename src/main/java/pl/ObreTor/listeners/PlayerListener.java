/*
 * Handles each chat message as local, distance-based chat. A player who is still muted is blocked,
 * and so is one still inside the cooldown. The vanilla broadcast is then cancelled and the
 * listener delivers the text itself. A leading shout or whisper prefix picks a different range and
 * format. In-range listeners get the text, with a grey fade for plain messages and a volume that
 * drops with distance. Spying players outside the range get a spy-format copy instead. Config,
 * mute state and the spy set all come from the plugin, and the config is read fresh on every
 * message.
 */
package pl.ObreTor.listeners;

import java.awt.Color;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import pl.ObreTor.ObreTor;

public class PlayerListener implements Listener {

    /**
     * Source of config, mute state and the spy-mode set; every read goes through it on each chat
     * event.
     */
    private final ObreTor plugin;
    // Chat events run on several async threads at once, so the map must take concurrent writes.
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public PlayerListener(ObreTor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player sender = event.getPlayer();
        String originalMessage = event.getMessage();
        FileConfiguration config = plugin.getConfig();

        // CHECK MUTE
        if (plugin.isMuted(sender.getUniqueId())) {
            // A null expiry means a mute with no end time, which gets the permanent-mute text.
            Long muteExpiry = plugin.getMuteExpiry(sender.getUniqueId());
            if (muteExpiry != null && muteExpiry > System.currentTimeMillis()) {
                // Integer division truncates, so 4999 ms left shows as 4 seconds.
                long timeLeft = (muteExpiry - System.currentTimeMillis()) / 1000;
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    config.getString("messages.you-are-muted-temp", "&cYou are muted for {time} more seconds.").replace("{time}", String.valueOf(timeLeft))));
            } else if (muteExpiry == null) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    config.getString("messages.you-are-muted", "&cYou are muted and cannot send messages.")));
            } else {
                // Time expired
                plugin.unmutePlayer(sender.getUniqueId());
            }
            
            // Re-verify if still muted
            if (plugin.isMuted(sender.getUniqueId())) {
                event.setCancelled(true);
                return;
            }
        }

        // CHECK COOLDOWN
        if (config.getBoolean("features.cooldown.enabled", false)) {
            long cooldownTime = config.getLong("features.cooldown.time", 3) * 1000;
            UUID uuid = sender.getUniqueId();
            
            // The stored value is the time of the last accepted message. Blocked attempts return
            // before the put below, so they don't restart the wait. For example, with a time of 3,
            // the last message at 10000 and now at 11500, 1500 ms are left.
            if (cooldowns.containsKey(uuid)) {
                long timeLeft = (cooldowns.get(uuid) + cooldownTime) - System.currentTimeMillis();
                if (timeLeft > 0) {
                    // Rounds up to whole seconds: 2500 ms left shows 3, 3000 ms shows 3, and 1 ms shows 1.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        config.getString("messages.cooldown", "&cPlease wait {time} seconds before chatting again.").replace("{time}", String.valueOf((timeLeft + 999) / 1000))));
                    event.setCancelled(true);
                    return;
                }
            }
            cooldowns.put(uuid, System.currentTimeMillis());
        }

        // Cancelled even when the message is delivered, because every copy is sent by hand below.
        // After this point, a return drops the message silently.
        event.setCancelled(true);

        double range = config.getDouble("ranges.default");
        String format = config.getString("formats.default");
        String finalMessage = originalMessage;

        String shoutPrefix = config.getString("prefixes.shout", "!");
        String whisperPrefix = config.getString("prefixes.whisper", "#");
        boolean isShout = false;
        boolean isWhisper = false;

        // A shout from a player without pchat.shout falls through as a default message, with the
        // prefix left in the text. A whisper needs no permission.
        if (originalMessage.startsWith(shoutPrefix)) {
            // CHECK PERMISSION FOR SHOUT
            if (sender.hasPermission("pchat.shout")) {
                range = config.getDouble("ranges.shout");
                format = config.getString("formats.shout");
                // Strips the prefix and surrounding spaces, so "! hi" becomes "hi". A bare "!"
                // becomes empty and is dropped below.
                finalMessage = originalMessage.substring(shoutPrefix.length()).trim();
                isShout = true;
            }
        } else if (originalMessage.startsWith(whisperPrefix)) {
            range = config.getDouble("ranges.whisper");
            format = config.getString("formats.whisper");
            finalMessage = originalMessage.substring(whisperPrefix.length()).trim();
            isWhisper = true;
        }

        if (finalMessage.isEmpty()) return;

        String formattedMessage = ChatColor.translateAlternateColorCodes('&', 
            format.replace("{player}", sender.getDisplayName())
                  .replace("{message}", finalMessage));
        
        String spyMessage = ChatColor.translateAlternateColorCodes('&', 
            config.getString("formats.spy").replace("{player}", sender.getDisplayName())
                  .replace("{message}", finalMessage));

        int recipientsCount = 0;

        // Sound configuration
        boolean soundEnabled = config.getBoolean("features.sound.enabled", true);
        String soundDefault = config.getString("features.sound.sounds.default", "ENTITY_EXPERIENCE_ORB_PICKUP");
        String soundShout = config.getString("features.sound.sounds.shout", "ENTITY_PLAYER_ATTACK_STRONG");
        String soundWhisper = config.getString("features.sound.sounds.whisper", "BLOCK_NOTE_BLOCK_CHIME");

        // Fade configuration
        boolean fadeEnabled = config.getBoolean("features.fade.enabled", true);
        double fadeStartPercent = config.getDouble("features.fade.start-percentage", 0.0);

        // The loop fills recipientsCount only from in-range players; spy copies don't count.
        for (Player target : Bukkit.getOnlinePlayers()) {
            // The sender is handled after the loop
            if (target.equals(sender)) {
                continue;
            }

            // SPY (only players out of range)
            if (target.hasPermission("pchat.spy") && plugin.getSpyMode().contains(target.getUniqueId()) && !isInRange(sender, target, range)) {
                target.sendMessage(spyMessage);
                if (soundEnabled) target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.3f, 1.0f);
                continue;
            }

            // PLAYERS IN RANGE
            if (isInRange(sender, target, range)) {
                // If there is a fade and it's not a whisper or shout, apply it
                if (fadeEnabled && !isWhisper && !isShout) {
                    // isInRange has already ensured both players share a world, so the distance is
                    // well defined.
                    double distance = sender.getLocation().distance(target.getLocation());
                    String fadedMessage = applySmoothFade(format, sender.getDisplayName(), finalMessage, distance, range, fadeStartPercent);
                    target.sendMessage(fadedMessage);
                } else {
                    target.sendMessage(formattedMessage);
                }

                // Play sound for recipient
                if (soundEnabled) {
                    double distance = sender.getLocation().distance(target.getLocation());
                    float volume = calculateVolume(distance, range);
                    try {
                        String soundName = isShout ? soundShout : (isWhisper ? soundWhisper : soundDefault);
                        // The pitch is 2.0 for whispers and 1.0 otherwise. An unknown sound name
                        // in config makes valueOf throw, which falls back to the orb sound below.
                        target.playSound(target.getLocation(), Sound.valueOf(soundName), volume, isWhisper ? 2.0f : 1.0f);
                    } catch (IllegalArgumentException e) {
                        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, volume, 1.0f);
                    }
                }
                
                recipientsCount++;
            }
        }

        // Sender always sees their own message
        sender.sendMessage(formattedMessage);

        if (recipientsCount == 0) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.no-one-heard")));
        }

        // Logs the account name with the prefix already stripped, not the display name.
        Bukkit.getConsoleSender().sendMessage("[ObreTor] " + sender.getName() + ": " + finalMessage);
    }

    private boolean isInRange(Player sender, Player target, double range) {
        // Players in different worlds are never in range.
        if (!sender.getWorld().equals(target.getWorld())) return false;
        // Compares squared values to skip a square root. A range of 20 gives 400, so a target 15
        // blocks away (225) is in range.
        return sender.getLocation().distanceSquared(target.getLocation()) <= range * range;
    }

    /**
     * Callers only pass in-range distances, so distance is at most maxRange. At 100 percent,
     * startDistance equals maxRange and every call returns early, so fadeRange is never zero here.
     */
    private String applySmoothFade(String format, String playerName, String message, double distance, double maxRange, double startPercent) {
        double startRatio = startPercent / 100.0;
        double startDistance = maxRange * startRatio;

        if (distance <= startDistance) {
            return ChatColor.translateAlternateColorCodes('&', 
                format.replace("{player}", playerName).replace("{message}", message));
        }

        double fadeRange = maxRange - startDistance;
        double currentFadeDist = distance - startDistance;
        
        // With maxRange 20 and startPercent 50, fading starts at 10. A listener 15 away gets ratio
        // 5 / 10 = 0.5.
        double ratio = currentFadeDist / fadeRange;
        ratio = Math.max(0, Math.min(1, ratio));

        // The limit of 2 splits only at the first {message}. A format without it gives one part,
        // so the message is appended after the whole format.
        String[] parts = format.replace("{player}", playerName).split("\\{message\\}", 2);
        String prefix = ChatColor.translateAlternateColorCodes('&', parts[0]);
        // Text after {message} and the message's own '&' codes are kept, as in the unfaded copy.
        String suffix = parts.length > 1 ? ChatColor.translateAlternateColorCodes('&', parts[1]) : "";
        
        net.md_5.bungee.api.ChatColor fadeColor = calculateSmoothColor(ratio);
        
        return prefix + fadeColor + ChatColor.translateAlternateColorCodes('&', message) + suffix;
    }

    private net.md_5.bungee.api.ChatColor calculateSmoothColor(double ratio) {
        int startR = 255;
        int startG = 255;
        int startB = 255;

        int endR = 50;
        int endG = 50;
        int endB = 50;

        // Blends linearly from white toward (50,50,50), and the int cast truncates. A ratio of 0.5
        // gives 255 - 102.5 = 152.5, which becomes 152 for each channel.
        int r = (int) (startR + (ratio * (endR - startR)));
        int g = (int) (startG + (ratio * (endG - startG)));
        int b = (int) (startB + (ratio * (endB - startB)));

        return net.md_5.bungee.api.ChatColor.of(new Color(r, g, b));
    }

    private float calculateVolume(double distance, double maxRange) {
        // Volume falls linearly to silence at the range edge and is clamped to at least 0.2. With
        // a range of 20, a distance of 5 gives 0.75, and 18 gives 0.1, which is raised to 0.2.
        float volume = (float) (1.0 - (distance / maxRange));
        return Math.max(0.2f, Math.min(1.0f, volume));
    }
}
