// Stand-in for the Bukkit API, written for this project.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {

	private final Server server;
	private final String name;
	private Location location = new Location(0, 0);
	private Scoreboard scoreboard;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	/**
	 * The message goes to the console with a name prefix, whereas Bukkit sends it to the player.
	 */
	public void sendMessage(String message) {
		server.getConsoleSender().sendMessage("[" + name + "] " + message);
	}

	public Server getServer() {
		return server;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public void damage(double amount) {
		server.getConsoleSender().sendMessage(name + " took " + amount + " damage");
	}
}
