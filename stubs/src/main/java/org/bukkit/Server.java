// Stand-in for the Bukkit server, written for this project: it loads plugin jars through their
// plugin.yml and drives them from console lines (join, quit, move, place, break, chat, reload, stop).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final List<File> jars = new ArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public Server getServer() {
			return Server.this;
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		for (String jar : args) {
			server.load(new File(jar));
		}
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	public Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public void load(File jar) throws Exception {
		jars.add(jar);
		enable(jar);
	}

	@SuppressWarnings("unchecked")
	private void enable(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			// Only the names under "commands" in plugin.yml get registered. Bukkit also registers
			// each command's aliases, which this stub ignores.
			commands.put(name.toLowerCase(), new Command(name, plugin));
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	private void disable() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
		commands.clear();
	}

	public void run(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				execute(line.trim().split("\\s+"));
			} catch (Exception e) {
				out.println(e);
			}
		}
		disable();
	}

	private void execute(String[] words) throws Exception {
		if (words[0].equals("reload")) {
			disable();
			pluginManager = new PluginManager();
			for (File jar : jars) {
				enable(jar);
			}
			return;
		}
		if (!Arrays.asList("join", "quit", "move", "place", "break", "chat").contains(words[0]) || words.length < 2) {
			dispatch(console, words);
			return;
		}
		Player player = getPlayer(words[1]);
		if (words[0].equals("join")) {
			player = new Player(this, words[1]);
			online.put(words[1].toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (player == null) {
			out.println(words[1] + " is not online");
		} else if (words[0].equals("quit")) {
			pluginManager.callEvent(new PlayerQuitEvent(player));
			online.remove(words[1].toLowerCase());
		} else if (words[0].equals("move")) {
			Location to = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]));
			pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
			// The stub always moves the player after the event. In Bukkit, a cancelled
			// PlayerMoveEvent keeps the player at the from location.
			player.teleport(to);
		} else if (words[0].equals("chat")) {
			words[2] = words[2].substring(1);
			dispatch(player, Arrays.copyOfRange(words, 2, words.length));
		} else {
			int x = Integer.parseInt(words[2]);
			int z = Integer.parseInt(words[3]);
			boolean place = words[0].equals("place");
			BlockEvent event = place ? new BlockPlaceEvent(new Block(x, z), player) : new BlockBreakEvent(new Block(x, z), player);
			pluginManager.callEvent(event);
			out.println(player.getName() + (event.isCancelled() ? ": cancelled" : (place ? " placed " : " broke ") + x + "," + z));
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			out.println("Unknown command");
			return;
		}
		// The boolean from onCommand is dropped here. Bukkit sends the command's usage text to the
		// sender when it returns false and a usage is set.
		command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
