// Stand-in for Minecraft's Options: only the high-contrast outline option.
package net.minecraft.client;

public final class Options {
	private final OptionInstance<Boolean> highContrastBlockOutline = new OptionInstance<>(false);

	public OptionInstance<Boolean> highContrastBlockOutline() {
		return highContrastBlockOutline;
	}
}
