// Stand-in for the Bukkit API, written for this project.
package org.bukkit.scoreboard;

import org.bukkit.entity.Player;

public class Team {

	private final String name;
	private boolean allowFriendlyFire = true;

	Team(String name) {
		this.name = name;
	}

	/**
	 * This only prints; Bukkit's Team also records the player as a member.
	 */
	public void addPlayer(Player player) {
		player.getServer().getConsoleSender().sendMessage("team " + name + " + " + player.getName());
	}

	public void removePlayer(Player player) {
		player.getServer().getConsoleSender().sendMessage("team " + name + " - " + player.getName());
	}

	public void setAllowFriendlyFire(boolean allowFriendlyFire) {
		this.allowFriendlyFire = allowFriendlyFire;
	}
}
