/*
 * Runs a Bukkit plugin that groups players into named kins and lets kin leaders claim chunks of
 * land. The /K command handler reads and writes config paths under Players.<lowercase name>.Kin,
 * Kins.<kin>.Leader and Chunks.<chunk key>, saving after each change. Pending invites live only in
 * the in-memory invites map. A single shared scoreboard holds one team per kin, and setTeam and
 * removeTeam read a player's kin from the config, so the config must be written before setTeam and
 * read before quitTeam deletes the entry.
 */
package com.gmail.tim98760.kins;

import java.io.File;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class Kins extends JavaPlugin {

	/**
	 * Created in onEnable; every kin is one team on this single board, and every player with a kin
	 * is shown this board.
	 */
	public Scoreboard board;
	/**
	 * Maps a lowercase invitee name to the inviting kin's name, with at most one pending invite
	 * per player; it is held only in memory, so pending invites are lost when the plugin is
	 * restarted.
	 */
	public HashMap<String, String> invites = new HashMap<String, String>();
	
	@Override
	public void onEnable() {
		// Loaded first so the setTeam calls below can read players' kins.
		initConfiguration();
		
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(new PlayerListener(this), this);
		
		board = Bukkit.getScoreboardManager().getNewScoreboard();
		for (Player player: this.getServer().getOnlinePlayers()) {			
			setTeam(player);			
		}
	}

	public void initConfiguration() {
		File config = new File(getDataFolder() + "/config.yml"); // Get the config file
       	   	if (!config.exists()) { // Check if its not there
           	saveDefaultConfig(); // Copy the config.yml from the JAR file
       	}
       	reloadConfig(); // always load the configuration in memory
	}

	@Override
	public void onDisable() {
		
	}
	
	/**
	 * Expects a lowercase name, since entries are written under lowercase names; returns null when
	 * the player has no entry.
	 */
	public String getTeam(String player) {
		return this.getConfig().getString("Players." + player + ".Kin");
	}
	
	public String getLeader(String team) {
		return this.getConfig().getString("Kins." + team + ".Leader");
	}
	
	/**
	 * Takes a key built by getChunk; null means the chunk is unclaimed.
	 */
	public String getKinAtChunk(String chunk) {
		return this.getConfig().getString("Chunks." + chunk);
	}
	
	/**
	 * Case is ignored, as the build checks compare kin names ignoring case.
	 */
	public boolean isKin(String kin) {
		// getKeys(true) lists every nested path in the whole config, so "Kins.wolves" matches a
		// request for "WOLVES".
		for (String key : this.getConfig().getKeys(true)) {
			if (key.equalsIgnoreCase("Kins." + kin)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isLeader(String player, String team) {
		// Leaders are stored lowercase by Create; an unknown kin gives a null leader and therefore
		// false.
		String leader = this.getConfig().getString("Kins." + team + ".Leader");
		return player.equalsIgnoreCase(leader);
	}
	
	public void setTeam(Player player) {
       	   	// Lowercased to match the keys written by joinTeam.
       	   	String playerName = player.getName().toLowerCase();
       	   	
       	   	String teamName = getTeam(playerName);

		// Players without a kin are left with whatever scoreboard they already have.
		if (teamName == null || teamName.isEmpty()) {
			return;
		}
		
		Team team = board.getTeam(teamName);

		// A kin's team is registered on the first call for any of its members.
		if (team == null) {
			team = board.registerNewTeam(teamName);
		}
    	   	
		team.addPlayer(player);
		team.setAllowFriendlyFire(false);
		player.setScoreboard(board);
	}
	
	public void removeTeam(Player player) {
		String playerName = player.getName().toLowerCase();
       	   	
       	   	String teamName = getTeam(playerName);

		if (teamName == null || teamName.isEmpty()) {
			return;
		}
		
		Team team = board.getTeam(teamName);

		if (team == null) {
			return;
		}
    	   	
		// The team itself stays registered on the board even when it becomes empty.
		team.removePlayer(player);
		player.setScoreboard(board);
	}
	
	public void joinTeam(String player, String team) {
		// Stores the kin name exactly as it was typed at creation.
		this.getConfig().set("Players." + player + ".Kin", team);
		this.saveConfig();	
	}
	
	public void quitTeam(String player) {
		// Setting the section to null deletes the player's whole entry, so getTeam returns null
		// afterwards; the kin's leader entry and its chunk claims are left in place.
		this.getConfig().set("Players." + player, null);
		this.saveConfig();
	}
	
	public void createTeam(String kin, String leader) {
		// The kin name becomes a path segment, which is why Create rejects names containing the
		// path separator.
		this.getConfig().set("Kins." + kin + ".Leader", leader);
		this.saveConfig();
	}
	
	/**
	 * Maps world coordinates to a "chunkX,chunkZ" key. The arithmetic shift floors toward negative
	 * infinity. For example, x=31.6 floors to 31 and gives 1, and x=-17 gives -2, so the key is
	 * "1,-2".
	 */
	public String getChunk(double x, double z) {
		return ((int) Math.floor(x) >> 4) + "," + ((int) Math.floor(z) >> 4);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Every path returns true, so Bukkit never prints the command's usage text.
		if (cmd.getName().equalsIgnoreCase("K")) {
			
			if (args.length == 0) {
				sender.sendMessage("/K Create - Create a new kin.");
				sender.sendMessage("/K Info - Get your kins info.");
				sender.sendMessage("/K Invite - Send a invite to your kin.");
				sender.sendMessage("/K Claim - Claim a new chunck of land.");
				sender.sendMessage("/K Unclaim - Unclaim a chunk of land.");
				sender.sendMessage("/K Quit - Quit your faction.");
				sender.sendMessage("/K Yes - Accept a kin invite.");
				sender.sendMessage("/K No - Decline a kin invite.");
				return true;
			}

			// Senders that are not players get no reply for any subcommand.
			if (sender instanceof Player) {
				Player player = (Player)sender;
				String playerName = player.getName().toLowerCase();
				
				// Read once before dispatch, so each branch sees the player's kin as it was before
				// this command.
				String teamName = getTeam(playerName);

				
				// "Create" with no name has args.length 1, matches no branch and gets no reply.
				if (args.length >= 2 && args[0].equalsIgnoreCase("Create")) {
					if (teamName != null && !teamName.isEmpty()) {
						player.sendMessage("You are allready in a Kin!");
						return true;
					}
					
					// A name such as "a.b" would make the nested path Kins.a.b.Leader, so it is
					// refused.
					if (args[1].indexOf(this.getConfig().options().pathSeparator()) >= 0) {
						player.sendMessage("Sorry! That kin name is not allowed.");
						return true;
					}
					
					if (isKin(args[1])) {
						player.sendMessage("Sorry! That kin name is used allready.");
						return true;
					}
					
					player.sendMessage("You have successfuly created: " + ChatColor.RED + args[1]);
					// The kin and the membership are written before setTeam, because setTeam looks
					// up the kin from the config.
					createTeam(args[1], playerName);
					joinTeam(playerName, args[1]);
					setTeam(player);
					return true;
				}
				
				if (args.length >= 1 && args[0].equalsIgnoreCase("Info")) {
					if (teamName == null || teamName.isEmpty()) {
						player.sendMessage("You dont have a kin!");
						return true;
					}
					
					player.sendMessage("Kin Name: " + teamName);
					player.sendMessage("Kin Owner: " + getLeader(teamName));
					return true;
				}
				
				if (args.length >= 1 && args[0].equalsIgnoreCase("No")) {
					if (teamName != null && !teamName.isEmpty()) {
						player.sendMessage("You are allready in a kin!");
						return true;
					}
					
					if (invites.containsKey(playerName)) {
						invites.remove(playerName);
						player.sendMessage("You dont have a pending kin invite!");
						return true;
					}
					
					player.sendMessage("You dont have a pending kin invite!");
					return true;
				}
				
				if (args.length >= 1 && args[0].equalsIgnoreCase("Yes")) {
					if (teamName != null && !teamName.isEmpty()) {
						player.sendMessage("You are allready in a kin!");
						return true;
					}
					
					// Joining does not check that the inviting kin still exists.
					if (invites.containsKey(playerName)) {
						String newTeam = invites.get(playerName);
						
						if (newTeam == null || newTeam.isEmpty()) {
							player.sendMessage("Could not join null kin!");
							return true;
						}
						
						invites.remove(playerName);
						joinTeam(playerName, newTeam);
						setTeam(player);
						player.sendMessage("You have succesfully joined: " + newTeam);
						return true;
					}
					
					player.sendMessage("You dont have a pending faction invite!");
					return true;
				}
				
				if (args.length >= 1 && args[0].equalsIgnoreCase("Quit")) {
					if (teamName == null || teamName.isEmpty()) {
						player.sendMessage("You dont have a kin!");
						return true;
					}
					
					// removeTeam must run first because it finds the team through the config entry
					// that quitTeam deletes.
					removeTeam(player);
					quitTeam(playerName);
					player.sendMessage("You have quit your kin");
					return true;
				}

				
				
				if (args.length >= 1 && args[0].equalsIgnoreCase("Claim")) {
					if (teamName == null || teamName.isEmpty()) {
						player.sendMessage("You dont have a kin!");
						return true;
					}
					
					if (!isLeader(playerName, teamName)) {
						player.sendMessage("Only a leader can invite people!");
						return true;
					}
					
					Location playerLocation = player.getLocation();
					
					String chunk = getChunk(playerLocation.getX(), playerLocation.getZ());
					String kin = getKinAtChunk(chunk);
					
					// A chunk already owned by any kin, including the player's own, cannot be
					// claimed again.
					if (kin != null) {
						player.sendMessage("This chunk is allready claimed!");
						return true;
					}
					
					player.sendMessage("You claimed this land!");
					// A key such as "1,-2" contains no dot, so each chunk is a single path under
					// Chunks.
					this.getConfig().set("Chunks." + chunk, teamName);
					this.saveConfig();
					return true;
				}
				
				if (args.length >= 1 && args[0].equalsIgnoreCase("Unclaim")) {
					if (teamName == null || teamName.isEmpty()) {
						player.sendMessage("You dont have a kin!");
						return true;
					}
					
					if (isLeader(playerName, teamName)) {	
						Location playerLocation = player.getLocation();
						
						String chunk = getChunk(playerLocation.getX(), playerLocation.getZ());
						String kin = getKinAtChunk(chunk);
						
						// The player must also lead the kin that owns this chunk, so a leader
						// cannot remove another kin's claim.
						if (kin != null && isLeader(playerName, kin)) {
							this.getConfig().set("Chunks." + chunk, null);
							this.saveConfig();
							player.sendMessage("You have unclaimed this chunk!");
							return true;
						}
					}
					
					player.sendMessage("You dont have permission to unclaim this chunk!");
					return true;
				}
				
				
				if (args.length >= 2 && args[0].equalsIgnoreCase("Invite")) {
					if (teamName == null || teamName.isEmpty()) {
						player.sendMessage("You dont have a kin!");
						return true;
					}
					
					if (!isLeader(playerName, teamName)) {
						player.sendMessage("Only a leader can invite people!");
						return true;
					}
					
					// Returns null when no online player matches the given name.
					Player target = sender.getServer().getPlayer(args[1]);
					
					if (target == null) {
						player.sendMessage(args[1] + " could not be found!");
						return true;
					}
					
					String targetName = target.getName().toLowerCase();
					
					String targetTeamName = getTeam(targetName);

					if (targetTeamName != null && !targetTeamName.isEmpty()) {
						player.sendMessage(targetName + " is allready in a kin!");	
						return true;
					}
					
					// An existing invite is kept rather than replaced by the new one.
					if (invites.containsKey(targetName)) {
						player.sendMessage(targetName + " allready has a pending kin invite!");
						target.sendMessage("You have ben invited to a faction but you allready have a pending request");
						target.sendMessage("To accept it type /k yes!");
						target.sendMessage("To deny it type /k no!");	
						return true;
					}
					
					invites.put(targetName, teamName);	
					player.sendMessage(targetName + " has ben invited to the kin!");
					target.sendMessage("You have ben invited to " + teamName);
					target.sendMessage("To accept it type /k yes!");
					target.sendMessage("To deny it type /k no!");
					return true;
				}
				
				
			}
			
			return true;
			}
		return true;
	}
	
}
