// Stand-in for Minecraft's ARGB: packed 0xAARRGGBB colours.
package net.minecraft.util;

public final class ARGB {
	private ARGB() {}

	/** The RGB of {@code rgb} under an alpha of 0 to 1. */
	public static int color(float alpha, int rgb) {
		return Math.round(alpha * 255) << 24 | rgb & 0xFFFFFF;
	}

	public static int multiplyAlpha(int argb, float factor) {
		return color((argb >>> 24) / 255f * factor, argb);
	}

	/** Host side: the alpha byte. */
	public static int alpha(int argb) {
		return argb >>> 24;
	}
}
