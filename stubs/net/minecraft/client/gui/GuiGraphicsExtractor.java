// Stand-in for Minecraft's GuiGraphicsExtractor: a fixed GUI size; keeps the text drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
	private final List<DrawnText> drawn = new ArrayList<>();

	public int guiWidth() {
		return 427;
	}

	public int guiHeight() {
		return 240;
	}

	public void textWithBackdrop(Font font, Component text, int x, int y, int width, int color) {
		drawn.add(new DrawnText(text, x, y, color));
	}

	/** Host side: the text drawn so far. */
	public List<DrawnText> drawn() {
		return drawn;
	}

	public record DrawnText(Component text, int x, int y, int color) {
	}
}
