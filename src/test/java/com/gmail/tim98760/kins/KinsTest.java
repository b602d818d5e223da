package com.gmail.tim98760.kins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the stand-in server's console with the plugin loaded from target/classes. */
public class KinsTest {

	/**
	 * Alice joins and founds kin Red, which makes her its leader and its first member.
	 */
	static final String CREATE = "join Alice\nchat Alice /k create Red";
	/**
	 * A new player starts at location 0,0, so this claims chunk 0,0 for Red before Bob, who has no
	 * kin, joins.
	 */
	static final String CLAIM = CREATE + "\nchat Alice /k claim\njoin Bob";

	@TempDir
	File folder;

	/**
	 * Prints go into a byte buffer with autoflush on, and run returns only once every line is read
	 * and the plugins are disabled, so the returned text is complete.
	 */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Server server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Reads the plugin's data folder, plugins/Kins under the temp folder, and throws if the plugin
	 * never wrote config.yml.
	 */
	String config() throws Exception {
		return Files.readString(new File(folder, "plugins/Kins/config.yml").toPath());
	}

	/**
	 * Passes the whole output as the failure message, so a failing test shows everything that was
	 * printed.
	 */
	static void assertHas(String out, String... parts) {
		for (String part : parts) {
			assertTrue(out.contains(part), out);
		}
	}

	@Test
	void enableCopiesDefaultConfig() throws Exception {
		run();
		// A run with no input only enables and disables the plugin, so the file on disk must match
		// the bundled default byte for byte.
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), config());
	}

	@Test
	void helpGoesToPlayerAndConsole() throws Exception {
		assertHas(run("join Alice", "chat Alice /K", "k"), "[Alice] /K Claim - Claim a new chunck of land.",
				"[Alice] /K No - Decline a kin invite.\n/K Create - Create a new kin.\n");
	}

	@Test
	void createMakesLeaderMemberAndTeam() throws Exception {
		assertHas(run(CREATE), "[Alice] You have successfuly created: \u00A7cRed\nteam Red + Alice");
		assertHas(config(), "Red:\n    Leader: alice", "alice:\n    Kin: Red");
	}

	@Test
	void infoShowsKinAndOwner() throws Exception {
		assertHas(run(CREATE, "chat Alice /k info"), "[Alice] Kin Name: Red\n[Alice] Kin Owner: alice");
	}

	@Test
	void inviteThenYesJoinsKinAndTeam() throws Exception {
		assertHas(run(CREATE, "join Bob", "chat Alice /k invite BOB", "chat Bob /k yes", "chat Bob /k info"),
				"[Bob] To accept it type /k yes!", "team Red + Bob\n[Bob] You have succesfully joined: Red",
				"[Bob] Kin Name: Red");
	}

	@Test
	void inviteThenNoDropsInvite() throws Exception {
		String out = run(CREATE, "join Bob", "chat Alice /k invite Bob", "chat Bob /k no", "chat Bob /k yes");
		// Checking the end of the output makes sure the refused "/k yes" is the last thing
		// printed, so nothing after "no" re-adds the invite.
		assertTrue(out.endsWith("[Bob] You dont have a pending faction invite!\n"), out);
		assertFalse(config().contains("bob"));
	}

	@Test
	void quitLeavesKinAndTeam() throws Exception {
		assertHas(run(CREATE, "chat Alice /k quit", "chat Alice /k info"),
				"team Red - Alice\n[Alice] You have quit your kin\n[Alice] You dont have a kin!");
		assertFalse(config().contains("alice:"));
	}

	@Test
	void claimThenUnclaimAtPlayersChunk() throws Exception {
		// x -17 gives floor(-17/16) = floor(-1.0625) = -2 and z 15.6 gives floor(0.975) = 0, so
		// the claim is stored as "-2,0".
		run(CREATE, "move Alice -17 15.6", "chat Alice /k claim");
		assertHas(config(), "  -2,0: Red");
		// This second server reads the claim back from disk, and x -20 (floor(-1.25) = -2) with z
		// 15.9 lands in the same chunk -2,0.
		assertHas(run("join Alice", "move Alice -20 15.9", "chat Alice /k unclaim"), "You have unclaimed this chunk!");
		assertFalse(config().contains("-2,0"));
	}

	@Test
	void chunkFloors() {
		assertEquals("-2,0", new Kins().getChunk(-17, 15.6));
		// z -0.4 gives chunk -1 rather than 0, which shows that getChunk floors instead of
		// truncating toward zero.
		assertEquals("0,-1", new Kins().getChunk(15.6, -0.4));
	}

	@Test
	void joinAndQuitSetAndRemoveTeam() throws Exception {
		assertHas(run(CREATE, "quit Alice", "join Alice"), "team Red - Alice\nteam Red + Alice");
	}

	@Test
	void reloadGivesOnlinePlayersTheirTeams() throws Exception {
		String out = run(CREATE, "join Bob", "reload");
		// Bob has no kin, so the reload must end by giving Alice back her Red team and nothing
		// more.
		assertTrue(out.endsWith("Alice\nteam Red + Alice\n"), out);
	}

	@Test
	void moveTellsKinLandAndWild() throws Exception {
		// Bob starts inside Red's chunk 0,0. Moving to 40 enters chunk 2,0 (Wild), 41 stays there,
		// 5,5 returns to 0,0 and 6,6 stays, so exactly one message is expected per chunk change.
		String out = run(CLAIM, "move Bob 40 0", "move Bob 41 0", "move Bob 5 5", "move Bob 6 6");
		assertTrue(out.endsWith("[Bob] Wild!\n[Bob] Welcome to Kin: Red\n"), out);
	}

	@Test
	void onlyMembersBuildInClaimedLand() throws Exception {
		// A refusal is three lines in order: one point of damage, the message, and the cancelled
		// event.
		String refused = "Bob took 1.0 damage\n[Bob] You cant build in the land of: Red\nBob: cancelled\n";
		// Bob's third action at x 20 falls in chunk 1,0, which nobody claimed, so it goes through.
		assertHas(run(CLAIM, "place Bob 3 3", "break Bob 3 3", "place Alice 3 3", "break Bob 20 3"),
				refused + refused + "Alice placed 3,3\nBob broke 20,3");
	}

	@Test
	void secondServerReadsConfigBack() throws Exception {
		run(CLAIM);
		// After the restart, Red's team, owner, name and land claim all come back from config.yml
		// alone.
		assertHas(run("join Alice", "chat Alice /k info", "join Bob", "chat Bob /k create Red", "place Bob 1 1"),
				"team Red + Alice", "Kin Owner: alice", "That kin name is used allready", "Bob: cancelled");
	}

	@Test
	void createRefusals() throws Exception {
		// Alice already leads a kin, "Re.d" is refused for its dot, and "RED" counts as taken even
		// though its case differs from Red.
		assertHas(run(CREATE, "join Bob", "chat Alice /k create Blue", "chat Bob /k create Re.d", "chat Bob /k create RED"),
				"[Alice] You are allready in a Kin!", "[Bob] Sorry! That kin name is not allowed.",
				"[Bob] Sorry! That kin name is used allready.");
	}

	@Test
	void inviteRefusals() throws Exception {
		// The order matters. Bob invites while he has no kin, then joins Red and is refused as a
		// non-leader, and the last two lines invite Carl twice so that the second hits the pending
		// invite.
		assertHas(run("join Bob", "chat Bob /k invite Alice", CREATE, "join Carl", "chat Alice /k invite Bob",
				"chat Bob /k yes", "chat Bob /k invite Carl", "chat Alice /k invite Zed", "chat Alice /k invite Bob",
				"chat Alice /k invite Carl", "chat Alice /k invite Carl"),
				"[Bob] You dont have a kin!", "[Bob] Only a leader can invite people!", "[Alice] Zed could not be found!",
				"[Alice] bob is allready in a kin!", "[Alice] carl allready has a pending kin invite!");
	}

	@Test
	void claimRefusals() throws Exception {
		// Bob's claim as a plain member is expected to get the same "Only a leader can invite
		// people!" text. Alice re-claims her own chunk 0,0, and Carl, leading Blue, cannot unclaim
		// Red's chunk.
		assertHas(run(CLAIM, "chat Alice /k invite Bob", "chat Bob /k yes", "chat Bob /k claim", "chat Alice /k claim",
				"join Carl", "chat Carl /k create Blue", "chat Carl /k unclaim"),
				"[Bob] Only a leader can invite people!", "[Alice] This chunk is allready claimed!",
				"[Carl] You dont have permission to unclaim this chunk!");
	}
}
