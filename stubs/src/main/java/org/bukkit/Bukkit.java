// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

import org.bukkit.scoreboard.ScoreboardManager;

public class Bukkit {

	public static ScoreboardManager getScoreboardManager() {
		return new ScoreboardManager();
	}
}
