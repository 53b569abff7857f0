package de.jalbezo.wands.preview.hud;

import de.jalbezo.wands.preview.util.Guard;

import java.util.function.LongFunction;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Draws the one-line preview HUD: a centred single line with a backdrop near the bottom of
 * the window. It hides under any screen and when the HUD is hidden; drawing runs through
 * the shared guard.
 */
public final class PreviewHud implements HudElement {
    /** The vertical offset above the bottom of the window. */
    private static final int OFFSET_FROM_BOTTOM = 84;

    /** Opaque white. */
    private static final int WHITE = 0xFFFFFFFF;

    private final LongFunction<@Nullable Component> line;
    private final Guard guard;

    /**
     * Creates the HUD element over the composed line provider.
     *
     * @param line    the composed line for the current time, or {@code null} when nothing shows
     * @param guard   the shared failure guard
     */
    public PreviewHud(LongFunction<@Nullable Component> line, Guard guard) {
        this.line = line;
        this.guard = guard;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Every draw goes through the shared guard, so its failure handling covers the HUD too.
        guard.run(() -> draw(graphics));
    }

    private void draw(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // These checks come first, so the line provider is not called while a screen is open or
        // the HUD is hidden.
        if (minecraft.gui.screen() != null || minecraft.gui.hud.isHidden()) {
            return;
        }
        // The current time in milliseconds is passed on each frame, so time-dependent line content
        // is recomputed every draw.
        Component text = line.apply(Util.getMillis());
        if (text == null) {
            return;
        }
        Font font = minecraft.font;
        int width = font.width(text);
        // The line is centred with integer division. A GUI width of 320 and a text width of 100
        // give x = 110.
        int x = (graphics.guiWidth() - width) / 2;
        // The offset is in GUI-scaled units, so the line keeps its place across scale settings.
        int y = graphics.guiHeight() - OFFSET_FROM_BOTTOM;
        graphics.textWithBackdrop(font, text, x, y, width, WHITE);
    }
}
