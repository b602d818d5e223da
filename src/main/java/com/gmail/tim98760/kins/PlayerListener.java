/*
 * Reacts to player events using the Kins getters: it keeps scoreboard teams in step with joins and
 * quits, announces chunk borders, and blocks building in land claimed by another kin. It uses the
 * same lowercase names and "chunkX,chunkZ" keys that the command handler writes.
 */
package com.gmail.tim98760.kins;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	private Kins plugin;
	
	public PlayerListener(Kins plugin) {
		this.plugin = plugin;
	}

	/**
	 * MONITOR priority runs after handlers at every other priority.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		plugin.setTeam(event.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerQuit(PlayerQuitEvent event) {
		plugin.removeTeam(event.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
    	public void onPlayerMove(PlayerMoveEvent event) {
		Location from = event.getFrom();
        	Location to = event.getTo();
        
        	if (from == to) {
        		return;
        	} 
        
        	String chunkFrom = plugin.getChunk(from.getX(), from.getZ());
        	String chunkTo = plugin.getChunk(to.getX(), to.getZ());
        
        	// Moving from x=16.2 to x=31.9 stays in chunk 1, so no message is sent.
        	if (chunkFrom.equalsIgnoreCase(chunkTo)) {
        		return;
        	}
        	
        	String kinTo = plugin.getKinAtChunk(chunkTo);
        
        	// Sent on every chunk crossing into claimed land, including between two chunks of the
        	// same kin.
        	if (kinTo != null) {
        		event.getPlayer().sendMessage("Welcome to Kin: " + kinTo);
        		return;
        	}
        
        	String kinFrom = plugin.getKinAtChunk(chunkFrom);

        	// Only leaving claimed land for unclaimed land prints this; a move between two
        	// unclaimed chunks prints nothing.
        	if (kinFrom != null) {
        		event.getPlayer().sendMessage("Wild!");
            		return;
        	}

	}
	
	@EventHandler
    	public void onBlockPlace(final BlockPlaceEvent event) {
		// Block coordinates are integers, so flooring leaves them unchanged before the shift.
		String chunk = plugin.getChunk(event.getBlock().getX(), event.getBlock().getZ());
		
		String kin = plugin.getKinAtChunk(chunk);
		// Unclaimed chunks allow anyone to build.
		if (kin == null || kin.isEmpty()) {
			return;
		}
		
		Player player = event.getPlayer();
		String playerName = player.getName().toLowerCase();
		
		// getTeam returns null for players with no kin, and equalsIgnoreCase(null) is false, so
		// such players are blocked.
		if (kin.equalsIgnoreCase(plugin.getTeam(playerName))) {
			return;
		}
		
		// Damage of 1 is half a heart, applied before the placement is cancelled.
		player.damage(1);
		
		player.sendMessage("You cant build in the land of: " + kin);
		
		event.setCancelled(true);
	}
	
    	@EventHandler
    	public void onBlockBreak(final BlockBreakEvent event) {
 		// Applies the same ownership rule as block placing, so only members of the owning kin can
 		// break blocks there.
 		String chunk = plugin.getChunk(event.getBlock().getX(), event.getBlock().getZ());
		
		String kin = plugin.getKinAtChunk(chunk);
		if (kin == null || kin.isEmpty()) {
			return;
		}
		
		Player player = event.getPlayer();
		String playerName = player.getName().toLowerCase();
		
		if (kin.equalsIgnoreCase(plugin.getTeam(playerName))) {
			return;
		}
		
		player.damage(1);
		
		player.sendMessage("You cant build in the land of: " + kin);
		
		event.setCancelled(true);
	}
}
