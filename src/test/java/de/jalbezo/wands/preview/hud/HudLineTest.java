package de.jalbezo.wands.preview.hud;

import static de.jalbezo.wands.preview.protocol.Protocol.*;
import static org.junit.jupiter.api.Assertions.*;

import de.jalbezo.wands.preview.protocol.AimTarget;
import de.jalbezo.wands.preview.protocol.Preview;
import de.jalbezo.wands.preview.protocol.PreviewMessage.Held;
import de.jalbezo.wands.preview.protocol.PreviewMessage.Status;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.junit.jupiter.api.Test;

class HudLineTest {
    static final HudLine.Colors COLORS = new HudLine.Colors(1, 2, 3);
    static final Held WAND = new Held(true, "w", "\u00A76Magic\nWand", 0, 0);
    static final Held RANDOM = new Held(true, "w", "", HELD_RANDOM, 0);
    static final Status LOCKED = new Status(STATUS_LOCKED, "\u00A7cLocked");

    static Preview preview(int flags, int mode, String label, int place, int replace, int remove) {
        return new Preview(1, flags, new AimTarget(0, 0, 0, 0, mode), label, 0x1234ABCD,
                new Preview.Counts(place, replace, remove), new Preview.Box(0, 0, 0, 2, 1, 1), List.of("a"),
                new Preview.Entries(new int[] {0, 1}, new int[] {0, 1}));
    }

    static Component line(Held held, Preview preview, Status status) {
        return HudLine.compose(held, preview, status, COLORS, Component.literal("R"));
    }

    static String text(Held held, Preview preview, Status status) {
        return line(held, preview, status).getString();
    }

    static List<Integer> colours(Component c, List<Integer> out) {
        if (((MutableComponent) c).color() != null) {
            out.add(((MutableComponent) c).color());
        }
        c.getSiblings().forEach(sibling -> colours(sibling, out));
        return out;
    }

    @Test
    void segments() {
        assertNull(line(WAND, null, null));
        assertEquals("MagicWand \u00B7 Locked", text(WAND, null, LOCKED));
        assertEquals("Wand \u00B7 Locked \u00B7 R: reroll", text(RANDOM, null, LOCKED));
        assertEquals("Left click: Bridge \u00B7 +3 \u22122", text(WAND, preview(0, 1, "\u00A7aBridge", 3, 0, 2), null));
        assertEquals("Wand", text(WAND, preview(0, 0, "", 0, 0, 0), null));
        assertEquals("Wand \u00B7 Locked", text(WAND, preview(0, 0, "", 3, 0, 2), LOCKED));
        assertEquals("Wand \u00B7 +5 ~4 (2 of 9 shown)", text(WAND, preview(PREVIEW_TRUNCATED, 0, "", 5, 4, 0), null));
        assertEquals("Wand \u00B7 +1 \u00B7 roll ABCD \u2248 \u00B7 R: reroll",
                text(RANDOM, preview(PREVIEW_HAS_ROLL | PREVIEW_APPROXIMATE, 0, "", 1, 0, 0), null));
        assertEquals("000A", HudLine.rollCode(10));
    }

    @Test
    void countColours() {
        assertEquals(List.of(1, 3), colours(line(WAND, preview(0, 0, "", 3, 0, 2), null), new ArrayList<>()));
        assertEquals(List.of(1, 2, 3, 2),
                colours(line(WAND, preview(PREVIEW_TRUNCATED, 0, "", 1, 4, 5), null), new ArrayList<>()));
    }
}
