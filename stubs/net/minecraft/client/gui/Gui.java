// Stand-in for Minecraft's Gui: the toasts, the open screen and whether the HUD is hidden.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
	public final Hud hud = new Hud();
	private final ToastManager toastManager = new ToastManager();
	private Screen screen;

	public ToastManager toastManager() {
		return toastManager;
	}

	public Screen screen() {
		return screen;
	}

	/** Host side: opens a screen, or closes it with null. */
	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public static final class Hud {
		private boolean hidden;

		public boolean isHidden() {
			return hidden;
		}

		/** Host side: hides or shows the HUD. */
		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
	}
}
