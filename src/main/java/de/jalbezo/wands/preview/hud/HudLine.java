package de.jalbezo.wands.preview.hud;

import de.jalbezo.wands.preview.protocol.Preview;
import de.jalbezo.wands.preview.protocol.PreviewMessage;
import de.jalbezo.wands.preview.protocol.Protocol;
import de.jalbezo.wands.preview.protocol.Text;

import java.util.HexFormat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

/**
 * Composes the one-line preview HUD as chat components. Pure and GUI-free.
 */
public final class HudLine {
    /** The separator placed between HUD segments (a small dot with spaces). */
    private static final String SEPARATOR = " \u00B7 ";

    /** The configured count colours as packed RGB. */
    public record Colors(int place, int replace, int remove) {}

    private HudLine() {}

    /**
     * Composes the line: {@code "<left click> <label> · <status or counts> · <roll> ≈ · <reroll>"}
     * — each segment only when it applies. {@code preview} is the stored preview, or
     * {@code null} when no data has arrived. Returns {@code null} when there is neither a
     * preview nor a status.
     */
    public static @Nullable Component compose(
        PreviewMessage.Held held,
        @Nullable Preview preview,
        PreviewMessage.@Nullable Status status,
        Colors colors,
        Component rerollKey
    ) {
        // Returning null tells the HUD to draw nothing for this frame.
        if (preview == null && status == null) {
            return null;
        }
        MutableComponent line = Component.empty();

        // Target mode 1 gets the left-click prefix.
        if (preview != null && preview.target().mode() == Protocol.MODE_SECONDARY) {
            line.append(Component.translatable("wands_preview.hud.left_click")).append(" ");
        }

        // The preview's label is used when one exists, and otherwise the held item's name. Text
        // that is empty once plain falls back to the generic wand label.
        String label = Text.plain(preview != null ? preview.label() : held.displayName());
        line.append(label.isEmpty() ? Component.translatable("wands_preview.hud.wand") : Component.literal(label));

        // A status replaces the counts; counts show only when there is no status.
        if (status != null) {
            line.append(SEPARATOR).append(Text.plain(status.text()));
        } else if (preview != null) {
            appendCounts(line, preview, colors);
        }
        if (preview != null && preview.hasRoll()) {
            line.append(SEPARATOR)
                .append(Component.translatable("wands_preview.hud.roll", rollCode(preview.roll())));
        }
        if (preview != null && preview.approximate()) {
            // The approximate mark is attached without a separator, so it reads as part of the
            // preceding segment.
            line.append(" \u2248");
        }
        if (held.random()) {
            line.append(SEPARATOR).append(Component.translatable("wands_preview.hud.reroll", rerollKey));
        }
        return line;
    }

    /** The low 16 bits of the roll as four uppercase hexadecimal digits. */
    public static String rollCode(int roll) {
        // The short cast keeps only the low 16 bits, which always gives four digits. A roll of
        // 0x12345 shows "2345", and -1 shows "FFFF".
        return HexFormat.of().withUpperCase().toHexDigits((short) roll);
    }

    private static void appendCounts(MutableComponent line, Preview preview, Colors colors) {
        Preview.Counts totals = preview.totals();
        MutableComponent counts = Component.empty();
        appendCount(counts, "+", totals.place(), colors.place());
        appendCount(counts, "~", totals.replace(), colors.replace());
        appendCount(counts, "\u2212", totals.remove(), colors.remove());
        // The separator is added only when at least one count is non-zero, so all-zero totals
        // leave no empty segment.
        if (!counts.getSiblings().isEmpty()) {
            line.append(SEPARATOR).append(counts);
        }
        if (preview.truncated()) {
            // A truncated preview shows how many entries arrived against the full total.
            line.append(" ").append(Component.translatable(
                "wands_preview.hud.partial", preview.entries().size(), totals.total()
            ).withColor(colors.replace()));
        }
    }

    private static void appendCount(MutableComponent counts, String symbol, int count, int rgb) {
        if (count == 0) {
            return;
        }
        // Spaces go only between counts, never before the first.
        if (!counts.getSiblings().isEmpty()) {
            counts.append(" ");
        }
        counts.append(Component.literal(symbol + count).withColor(rgb));
    }
}
