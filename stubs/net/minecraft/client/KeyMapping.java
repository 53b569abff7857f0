// Stand-in for Minecraft's KeyMapping. Key codes are USB HID usage ids (21 is R, 226 Left Alt);
// the host presses and releases keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final String[] MODIFIERS =
			{"Left Control", "Left Shift", "Left Alt", "Left Super", "Right Control", "Right Shift", "Right Alt", "Right Super"};

	private final String name;
	private final int key;
	private final Category category;
	private int clicks;
	private boolean down;

	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.name = name;
		this.key = key;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public Category getCategory() {
		return category;
	}

	public boolean consumeClick() {
		if (clicks == 0) {
			return false;
		}
		clicks--;
		return true;
	}

	public boolean isDown() {
		return down;
	}

	/** The bound key's name. */
	public Component getTranslatedKeyMessage() {
		if (key >= 4 && key <= 29) {
			return Component.literal(String.valueOf((char) ('A' + key - 4)));
		}
		if (key >= 224 && key <= 231) {
			return Component.literal(MODIFIERS[key - 224]);
		}
		return Component.literal(String.valueOf(key));
	}

	/** Host side: the key goes down, counting one click. */
	public void press() {
		clicks++;
		down = true;
	}

	/** Host side: the key comes up. */
	public void release() {
		down = false;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
