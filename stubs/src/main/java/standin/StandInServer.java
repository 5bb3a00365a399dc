// Stand-in for a Minecraft server that loads Bukkit plug-ins (stubs/): not a real server. It loads
// plug-in jars and turns console lines into players joining, chatting and running commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines:
 * <pre>
 * join &lt;name&gt; &lt;world&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; [permission ...]   a player comes online there
 * &lt;name&gt;: &lt;text&gt;                                  that player chats
 * &lt;name&gt;: /&lt;command&gt; [args]                        that player runs a command
 * tab &lt;command&gt; [args]                             prints the command's completions
 * anything else                                     a console command, such as "pchat info"
 * </pre>
 * What a player receives prints as "[name] text", a sound as "[name] sound SOUND volume pitch",
 * and what the console receives as it is, colour codes and all.
 */
public class StandInServer implements Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final ConsoleCommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    // Keyed by lower-case name, in the order the players joined.
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = new ConsoleCommandSender(out::println);
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml through the loader, creates its main class and enables it. */
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> declared = new HashMap<>();
        Map<?, ?> commandSection = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        for (Object command : commandSection.keySet()) {
            declared.put(command.toString(), new PluginCommand());
        }
        commands.putAll(declared);

        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name), declared);
        console.sendMessage("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        plugins.add(plugin);
    }

    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Carries out one console line. */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join")) {
            String name = words[1];
            Location location = new Location(new World(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            players.put(name.toLowerCase(), new Player(name, location,
                    new HashSet<>(Arrays.asList(words).subList(6, words.length)),
                    message -> out.println("[" + name + "] " + message)));
            console.sendMessage(name + " joined the game");
        } else if (words[0].equals("tab")) {
            // Split on single spaces, so a trailing space gives an empty last argument.
            String[] parts = line.split(" ", -1);
            PluginCommand command = parts.length > 1 ? commands.get(parts[1].toLowerCase()) : null;
            out.println(command == null ? "" : String.join(" ",
                    command.tabComplete(console, parts[1], Arrays.copyOfRange(parts, 2, parts.length))));
        } else if (!line.isBlank()) {
            int colon = line.indexOf(": ");
            Player player = colon > 0 ? getPlayer(line.substring(0, colon)) : null;
            String text = line.substring(colon + 2);
            if (player == null) {
                dispatch(console, line);
            } else if (text.startsWith("/")) {
                dispatch(player, text.substring(1));
            } else {
                chat(player, text);
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            String line = "<" + player.getName() + "> " + text;
            players.values().forEach(p -> p.sendMessage(line));
            console.sendMessage(line);
        }
    }

    @Override
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Loads each plug-in jar named, then reads console lines until the input ends. */
    public static void main(String[] args) throws Exception {
        // Section signs print as they are, whatever the machine's locale.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("plugins"), out);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()},
                    StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.execute(line);
            } catch (RuntimeException e) {
                out.println("Could not run '" + line + "': " + e);
            }
        }
        server.disable();
    }
}
