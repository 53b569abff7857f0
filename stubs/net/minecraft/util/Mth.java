// Stand-in for Minecraft's Mth: the maths the renderer calls.
package net.minecraft.util;

public final class Mth {
	public static final float TWO_PI = (float) (2 * Math.PI);

	private Mth() {}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}
}
