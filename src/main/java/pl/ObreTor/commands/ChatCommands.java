/*
 * Handles the /pchat command and its tab completion. onCommand lowercases the first argument and
 * passes the sender, and for mute and unmute the whole argument array, to one handler per
 * subcommand. Mute and spy state is read and changed only through the plugin object, and most
 * reply texts come from its config under messages.*, with built-in English fallbacks for many of
 * them. parseTime turns a duration such as "5m" into seconds for temporary mutes, and formatTime
 * turns it back into a short label for the messages.
 */
package pl.ObreTor.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pl.ObreTor.ObreTor;

/**
 * Registered as both executor and tab completer. It keeps only the plugin reference, and all
 * config text and all mute and spy state are reached through it.
 */
public class ChatCommands implements CommandExecutor, TabCompleter {

    private final ObreTor plugin;

    public ChatCommands(ObreTor plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, so Bukkit never falls back to printing the command's usage text;
     * each error is sent as a message instead. Because the subcommand is lowercased first, "MUTE"
     * and "mute" both reach handleMute.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Running the command with no arguments shows the help list rather than an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                return handleReload(sender);
            case "spy":
                return handleSpy(sender);
            case "mute":
                return handleMute(sender, args);
            case "unmute":
                return handleUnmute(sender, args);
            case "mutelist":
                return handleMuteList(sender);
            case "info":
                return handleInfo(sender);
            case "help":
                sendHelp(sender);
                return true;
            default:
                sender.sendMessage(msg("&cUnknown subcommand. Use /pchat help"));
                return true;
        }
    }

    /**
     * The success text is read after reloadConfig, so a changed reload-success message takes
     * effect in the same reply.
     */
    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("pchat.reload")) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }

        plugin.reloadConfig();
        sender.sendMessage(msg(plugin.getConfig().getString("messages.reload-success")));
        return true;
    }

    /**
     * Senders that are not players, such as the console, are turned away first because spy state
     * is keyed by the player's UUID. After toggling, the state is read back with isSpyModeEnabled,
     * so the reply follows what the plugin reports rather than an assumed flip.
     */
    private boolean handleSpy(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(msg("&cOnly players can use this command."));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("pchat.spy")) {
            player.sendMessage(msg(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }

        plugin.toggleSpyMode(player.getUniqueId());

        boolean enabled = plugin.isSpyModeEnabled(player.getUniqueId());
        if (enabled) {
            player.sendMessage(msg(plugin.getConfig().getString("messages.spy-enabled",
                    "&aSpy mode &lenabled&a. You will now see all messages.")));
        } else {
            player.sendMessage(msg(plugin.getConfig().getString("messages.spy-disabled",
                    "&cSpy mode &ldisabled&c. You will only see nearby messages.")));
        }
        return true;
    }

    /**
     * The guards run in a fixed order: permission, argument count, an online target, the target's
     * bypass permission, then an existing mute. Each failure sends one message and stops.
     * Bukkit.getPlayer only finds online players, so an offline name gets player-not-found.
     */
    private boolean handleMute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pchat.mute")) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(msg("&cUsage: /pchat mute <player> [time]"));
            sender.sendMessage(msg("&7Time format: 10s, 5m, 1h, 2d (or leave empty for permanent)"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.player-not-found", "&cPlayer not found.")));
            return true;
        }

        // A target holding pchat.mute.bypass can't be muted by anyone, even by a sender who also
        // holds that permission.
        if (target.hasPermission("pchat.mute.bypass")) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.cannot-mute",
                    "&cYou cannot mute this player.")));
            return true;
        }

        // An existing mute is refused rather than replaced, so changing a mute's length needs an
        // unmute first.
        if (plugin.isMuted(target.getUniqueId())) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.already-muted",
                    "&cThis player is already muted.")));
            return true;
        }

        // Check if time was provided
        if (args.length >= 3) {
            // Example: "5m" parses to 300 seconds, and formatTime(300) shows it as "5m".
            String timeArg = args[2];
            long seconds = parseTime(timeArg);

            // Both failure results and real values of zero or less land here. "abc", "10x", "0s"
            // and "-3m" are all rejected.
            if (seconds <= 0) {
                sender.sendMessage(msg(plugin.getConfig().getString("messages.invalid-time",
                        "&cInvalid time format. Use: 10s, 5m, 1h, 2d")));
                return true;
            }

            // The two-argument overload of mutePlayer receives the duration in seconds.
            plugin.mutePlayer(target.getUniqueId(), seconds);

            // The label is built once and reused in the sender, target and staff messages.
            String timeFormat = formatTime(seconds);
            sender.sendMessage(msg(plugin.getConfig().getString("messages.muted-temp",
                    "&aYou have muted &f{player} &afor &f{time}&a.")
                    .replace("{player}", target.getName())
                    .replace("{time}", timeFormat)));

            target.sendMessage(msg(plugin.getConfig().getString("messages.you-muted-temp",
                    "&cYou have been muted for &f{time}&c.")
                    .replace("{time}", timeFormat)));

            // Notify other staff
            for (Player admin : Bukkit.getOnlinePlayers()) {
                // Other holders of pchat.mute are told. The sender and the target are skipped
                // because they already got their own message.
                if (admin.hasPermission("pchat.mute") && !admin.equals(sender) && !admin.equals(target)) {
                    admin.sendMessage(msg("&8[Admin] &7" + sender.getName() + " muted " + target.getName() + " for " + timeFormat));
                }
            }
        } else {
            // Permanent mute
            plugin.mutePlayer(target.getUniqueId());

            // With no time argument, the one-argument mutePlayer overload is used, and the
            // messages call the mute permanent.
            sender.sendMessage(msg(plugin.getConfig().getString("messages.muted",
                    "&aYou have muted &f{player}&a permanently.")
                    .replace("{player}", target.getName())));
            target.sendMessage(msg(plugin.getConfig().getString("messages.you-muted",
                    "&cYou have been muted by an administrator.")));

            // Notify other staff
            for (Player admin : Bukkit.getOnlinePlayers()) {
                if (admin.hasPermission("pchat.mute") && !admin.equals(sender) && !admin.equals(target)) {
                    admin.sendMessage(msg("&8[Admin] &7" + sender.getName() + " permanently muted " + target.getName()));
                }
            }
        }
        return true;
    }

    /**
     * Unmuting uses the same pchat.mute permission as muting. Because the target is looked up
     * among online players, an offline player can't be unmuted here.
     */
    private boolean handleUnmute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pchat.mute")) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(msg("&cUsage: /pchat unmute <player>"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.player-not-found", "&cPlayer not found.")));
            return true;
        }

        // Unmuting a player who is not muted reports that fact instead of sending the unmuted
        // messages.
        if (!plugin.isMuted(target.getUniqueId())) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.not-muted",
                    "&cThis player is not muted.")));
            return true;
        }

        plugin.unmutePlayer(target.getUniqueId());

        sender.sendMessage(msg(plugin.getConfig().getString("messages.unmuted",
                "&aYou have unmuted &f{player}&a.")
                .replace("{player}", target.getName())));
        target.sendMessage(msg(plugin.getConfig().getString("messages.you-unmuted",
                "&aYou have been unmuted and can now send messages.")));

        // Notify other staff
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("pchat.mute") && !admin.equals(sender) && !admin.equals(target)) {
                admin.sendMessage(msg("&8[Admin] &7" + sender.getName() + " unmuted " + target.getName()));
            }
        }
        return true;
    }

    /**
     * Only online players are checked, one isMuted call each, so muted players who are offline
     * never appear. Names are listed in the order getOnlinePlayers returns them.
     */
    private boolean handleMuteList(CommandSender sender) {
        if (!sender.hasPermission("pchat.mute")) {
            sender.sendMessage(msg(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }

        List<String> mutedNames = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (plugin.isMuted(online.getUniqueId())) {
                mutedNames.add(online.getName());
            }
        }

        if (mutedNames.isEmpty()) {
            sender.sendMessage(msg("&eThere are no muted players online."));
        } else {
            sender.sendMessage(msg("&eMuted players: &c" + String.join(", ", mutedNames)));
        }
        return true;
    }

    /**
     * There is no permission check, so anyone allowed to run /pchat can see this. getDouble and
     * getBoolean return 0.0 and false for missing keys, so an absent range shows "0.0 blocks" and
     * an absent feature shows Disabled.
     */
    private boolean handleInfo(CommandSender sender) {
        sender.sendMessage(msg("&8&m                                    "));
        sender.sendMessage(msg("&6&lObreTor &fv1.0.BETA"));
        sender.sendMessage(msg("&7Author: &fsampleauthor"));
        sender.sendMessage(msg(""));
        sender.sendMessage(msg("&eRanges:"));
        sender.sendMessage(msg("  &7Default: &f" + plugin.getConfig().getDouble("ranges.default") + " blocks"));
        sender.sendMessage(msg("  &7Whisper: &f" + plugin.getConfig().getDouble("ranges.whisper") + " blocks"));
        sender.sendMessage(msg("  &7Shout: &f" + plugin.getConfig().getDouble("ranges.shout") + " blocks"));
        sender.sendMessage(msg(""));
        sender.sendMessage(msg("&eFeatures:"));
        sender.sendMessage(msg("  &7Distance Fade: " + (plugin.getConfig().getBoolean("features.fade.enabled") ? "&aEnabled" : "&cDisabled")));
        sender.sendMessage(msg("  &7Sound Effects: " + (plugin.getConfig().getBoolean("features.sound.enabled") ? "&aEnabled" : "&cDisabled")));
        sender.sendMessage(msg("  &7Chat Cooldown: " + (plugin.getConfig().getBoolean("features.cooldown.enabled") ? "&aEnabled" : "&cDisabled")));
        sender.sendMessage(msg("&8&m                                    "));
        return true;
    }

    /**
     * Each line's description comes from a messages.help-* key with an English fallback. The
     * prefix line reads prefixes.shout and prefixes.whisper with no fallback.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(msg("&8&m                                    "));
        sender.sendMessage(msg("&6&lObreTor &fCommands"));
        sender.sendMessage(msg(""));
        sender.sendMessage(msg("&e/pchat help &7- " + plugin.getConfig().getString("messages.help-help", "Show this help")));
        sender.sendMessage(msg("&e/pchat info &7- " + plugin.getConfig().getString("messages.help-info", "Show plugin info")));
        sender.sendMessage(msg("&e/pchat reload &7- " + plugin.getConfig().getString("messages.help-reload", "Reload configuration")));
        sender.sendMessage(msg("&e/pchat spy &7- " + plugin.getConfig().getString("messages.help-spy", "Toggle spy mode")));
        sender.sendMessage(msg("&e/pchat mute <player> [time] &7- " + plugin.getConfig().getString("messages.help-mute", "Mute a player")));
        sender.sendMessage(msg("&e/pchat unmute <player> &7- " + plugin.getConfig().getString("messages.help-unmute", "Unmute a player")));
        sender.sendMessage(msg("&e/pchat mutelist &7- " + plugin.getConfig().getString("messages.help-mutelist", "List muted players")));
        sender.sendMessage(msg(""));
        sender.sendMessage(msg("&7Prefixes: &f" + plugin.getConfig().getString("prefixes.shout") + " &7(shout) | &f" +
                plugin.getConfig().getString("prefixes.whisper") + " &7(whisper)"));
        sender.sendMessage(msg("&8&m                                    "));
    }

    /**
     * Converts & colour codes into Minecraft's section-sign codes; for example "&aHi" becomes
     * green "Hi". Every outgoing line passes through here, including text read from config.
     */
    private String msg(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * The last character is the unit and everything before it must be a whole number. Example:
     * "2d" gives 2 × 86400 = 172800. The unit ignores case, so "5M" means five minutes. A
     * fractional value such as "1.5h" fails to parse and returns -1. A bare "30" takes '0' as its
     * unit and returns -1, and so does "s", whose empty number part fails to parse.
     */
    private long parseTime(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) {
            return -1;
        }

        char unit = timeStr.charAt(timeStr.length() - 1);
        String numberStr = timeStr.substring(0, timeStr.length() - 1);

        long number;
        try {
            number = Long.parseLong(numberStr);
        } catch (NumberFormatException e) {
            return -1;
        }

        switch (Character.toLowerCase(unit)) {
            case 's':
                return number;
            case 'm':
                return number * 60;
            case 'h':
                return number * 3600;
            case 'd':
                return number * 86400;
            default:
                return -1;
        }
    }

    /**
     * Picks the largest unit the value reaches and divides with integer truncation, so the label
     * can round down. For example, 59 gives "59s", 60 gives "1m", 90 gives "1m" and 5400 gives
     * "1h".
     */
    private String formatTime(long seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h";
        } else {
            return (seconds / 86400) + "d";
        }
    }

    /**
     * For the first argument it suggests subcommand names. For the second it suggests online
     * player names, but only after mute or unmute. Any other position gets an empty list, so no
     * suggestions appear.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Matching is a case-insensitive prefix test, so an empty first argument lists all
            // seven subcommands.
            return Arrays.asList("help", "info", "reload", "spy", "mute", "unmute", "mutelist").stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("mute") || args[0].equalsIgnoreCase("unmute"))) {
            // The names come from online players only, in line with the getPlayer lookup that mute
            // and unmute use.
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
