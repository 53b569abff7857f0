// Stand-in for Fabric API's HudElementRegistry: keeps the attached elements; the host draws them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private static final List<HudElement> ELEMENTS = new ArrayList<>();

	private HudElementRegistry() {}

	public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
		ELEMENTS.add(element);
	}

	/** Host side: draws every attached element for one frame. */
	public static void extractAll(GuiGraphicsExtractor graphics) {
		ELEMENTS.forEach(element -> element.extractRenderState(graphics, new DeltaTracker()));
	}
}
