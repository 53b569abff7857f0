// Stand-in for Minecraft's Util: a game clock that the host sets and moves.
package net.minecraft.util;

public final class Util {
	private static long millis;

	private Util() {}

	public static long getMillis() {
		return millis;
	}

	/** Host side: moves the clock on. */
	public static void advanceMillis(long delta) {
		millis += delta;
	}
}
