package de.jalbezo.wands.preview;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * The three bindings, registered under one category so they group together on
 * the keybinding screen.
 *
 * <p>These are registered unconditionally during client init, before any server
 * connection exists; the controller ignores them unless the server enabled
 * previews and a wand is held.
 */
public record PreviewKeys(KeyMapping reroll, KeyMapping toggle, KeyMapping secondary) {

	/**
	 * The category is registered once and shared by all three bindings. The numbers are default
	 * keyboard codes, which players can rebind.
	 */
	public static PreviewKeys register() {
		final KeyMapping.Category category =
				KeyMapping.Category.register(Identifier.fromNamespaceAndPath("wands_preview", "main"));
		return new PreviewKeys(
				register("reroll", 21, category),
				register("toggle", 11, category),
				register("secondary", 226, category));
	}

	private static KeyMapping register(final String name, final int key, final KeyMapping.Category category) {
		return KeyMappingHelper.registerKeyMapping(
				new KeyMapping("key.wands_preview." + name, InputConstants.Type.KEYBOARD, key, category));
	}
}
