// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

public class Location {

	private final double x;
	private final double z;

	public Location(double x, double z) {
		this.x = x;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getZ() {
		return z;
	}
}
