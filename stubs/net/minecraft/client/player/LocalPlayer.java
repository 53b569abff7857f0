// Stand-in for Minecraft's LocalPlayer: keeps the last action-bar message.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public final class LocalPlayer {
	private Component overlayMessage;

	public void sendOverlayMessage(Component message) {
		overlayMessage = message;
	}

	/** Host side: the last action-bar message, or null. */
	public Component overlayMessage() {
		return overlayMessage;
	}
}
