// Stand-in for Minecraft's SystemToast: a toast with a title and a message; a repeated id replaces it.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public record SystemToast(SystemToastId id, Component title, Component message) {
	public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
		manager.toasts.removeIf(toast -> toast.id() == id);
		manager.toasts.add(new SystemToast(id, title, message));
	}

	public record SystemToastId(long displayTime) {
	}
}
