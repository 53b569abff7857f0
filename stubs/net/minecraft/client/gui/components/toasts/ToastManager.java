// Stand-in for Minecraft's ToastManager: keeps the toasts shown.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public final class ToastManager {
	final List<SystemToast> toasts = new ArrayList<>();

	/** Host side: the toasts on screen, oldest first. */
	public List<SystemToast> toasts() {
		return toasts;
	}
}
