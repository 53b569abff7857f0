// Stand-in for Minecraft's Font: a fixed width per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
	private static final int CHARACTER_WIDTH = 6;

	public int width(Component text) {
		return text.getString().length() * CHARACTER_WIDTH;
	}
}
