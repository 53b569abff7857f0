package de.jalbezo.wands.preview.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HexFormat;
import java.util.Locale;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The on-disk preview config. Options missing from an old file keep their defaults when it
 * is loaded; save failures warn and never propagate.
 */
public final class PreviewConfig {
    /** The config file name. */
    public static final String FILE_NAME = "wands_preview.json";

    /** The upper bound for the entry limits. */
    public static final int MAX_ENTRIES = 32_768;
    /** The lower bound of the effective entry cap. */
    static final int OUTLINE_ENTRIES = 16_384;

    /**
     * Pretty printing keeps the saved file readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String DEFAULT_PLACE_COLOR = "#33BBEE";
    private static final String DEFAULT_REPLACE_COLOR = "#DDAA33";
    private static final String DEFAULT_REMOVE_COLOR = "#EE3377";

    /** The master "Wand Preview" toggle. */
    public boolean enabled = true;

    /** Preview colours as {@code #RRGGBB} hex strings. */
    public String placeColor = DEFAULT_PLACE_COLOR;
    public String replaceColor = DEFAULT_REPLACE_COLOR;
    public String removeColor = DEFAULT_REMOVE_COLOR;

    public float placeAlpha = 0.5f;
    public float replaceAlphaMin = 0.55f;
    public float replaceAlphaMax = 0.85f;

    /** The alpha of the remove-block fill. */
    public float removeFillAlpha = 0.3f;

    /** The alpha of the outlines. */
    public float outlineAlpha = 0.9f;

    /** Entries up to this count get a per-block outline. */
    public int perBlockOutlineLimit = 256;
    /** Entries up to this count are drawn in full detail. */
    public int fullDetailLimit = 2048;

    /** The distance cap (blocks) for previews. */
    public int renderDistance = 64;

    /** Reduce motion. */
    public boolean reduceMotion = false;

    /** Wand sounds. */
    public boolean sounds = true;

    /** Internal: whether the one-time controls hint has been shown. */
    public boolean firstRunHintShown = false;

    /**
     * Transient, so Gson neither writes nor reads it. A null path makes save() a no-op, which is
     * how a config from an unreadable file is kept from overwriting it.
     */
    private transient @Nullable Path file;

    /** Loads the config from {@code file}, or defaults; a missing file is created with the defaults. */
    public static PreviewConfig load(Path file, Logger logger) {
        PreviewConfig config;
        boolean created = false;
        try (Reader reader = Files.newBufferedReader(file)) {
            PreviewConfig read = GSON.fromJson(reader, PreviewConfig.class);
            // Gson returns null for an empty file, which then falls back to defaults, the same as
            // a missing one.
            config = read != null ? read : new PreviewConfig();
            config.file = file;
        } catch (NoSuchFileException missing) {
            config = new PreviewConfig();
            config.file = file;
            created = true;
        } catch (IOException | JsonParseException malformed) {
            // No file is attached, so the unreadable file is never overwritten.
            logger.warn("Wands Preview: could not read {} ({}); using defaults, changes will not be saved",
                file, malformed.getMessage());
            config = new PreviewConfig();
        }
        // Clamping runs on every load path before anything is saved, so out-of-range values never
        // reach the disk.
        config.sanitize();
        if (created) {
            config.save(logger);
        }
        return config;
    }

    /** Writes the config to disk; failures warn and are otherwise ignored. */
    public void save(Logger logger) {
        if (file == null) {
            return;
        }
        try {
            // toAbsolutePath makes getParent non-null even when the file is a bare name.
            Files.createDirectories(file.toAbsolutePath().getParent());
            // The data is written to a sibling temp file and then moved over the target, so an
            // interrupted write leaves the previous file intact.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(this, writer);
            }
            // If the file system cannot do an atomic move, that IOException is caught below and
            // only warned about, like any other save failure.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | JsonParseException failure) {
            logger.warn("Wands Preview: could not save {} ({})", file, failure.getMessage());
        }
    }

    /** The place colour as packed RGB (falls back to the default on a bad hex string). */
    public int placeRgb() {
        return rgb(placeColor, DEFAULT_PLACE_COLOR);
    }

    /** The replace colour as packed RGB. */
    public int replaceRgb() {
        return rgb(replaceColor, DEFAULT_REPLACE_COLOR);
    }

    /** The remove colour as packed RGB. */
    public int removeRgb() {
        return rgb(removeColor, DEFAULT_REMOVE_COLOR);
    }

    /** The effective entry cap. */
    public int maxEntries() {
        // The cap never drops below OUTLINE_ENTRIES. A fullDetailLimit of 2048 gives 16384, and
        // one of 20000 gives 20000.
        return Math.max(fullDetailLimit, OUTLINE_ENTRIES);
    }

    /** Clamps every value into a safe range and repairs bad colours (defaults fill in). */
    private void sanitize() {
        placeColor = validColor(placeColor, DEFAULT_PLACE_COLOR);
        replaceColor = validColor(replaceColor, DEFAULT_REPLACE_COLOR);
        removeColor = validColor(removeColor, DEFAULT_REMOVE_COLOR);
        placeAlpha = unit(placeAlpha);
        removeFillAlpha = unit(removeFillAlpha);
        outlineAlpha = unit(outlineAlpha);
        // Both bounds are computed before either field is assigned, so swapped values are
        // reordered. For example, min 0.9 and max 0.6 become 0.6 and 0.9.
        float replaceMin = unit(Math.min(replaceAlphaMin, replaceAlphaMax));
        float replaceMax = unit(Math.max(replaceAlphaMin, replaceAlphaMax));
        replaceAlphaMin = replaceMin;
        replaceAlphaMax = replaceMax;
        perBlockOutlineLimit = Math.clamp(perBlockOutlineLimit, 0, MAX_ENTRIES);
        fullDetailLimit = Math.clamp(fullDetailLimit, 0, MAX_ENTRIES);
        renderDistance = Math.clamp(renderDistance, 8, 512);
    }

    private static float unit(float value) {
        // NaN would pass through clamp unchanged, so it is mapped to 0 explicitly.
        return Float.isNaN(value) ? 0f : Math.clamp(value, 0f, 1f);
    }

    private static String validColor(@Nullable String value, String fallback) {
        // A null or unparseable colour is replaced by the default, so the fields always hold a
        // valid #RRGGBB string after sanitize.
        return value != null && parseRgb(value) != null ? value : fallback;
    }

    private static int rgb(@Nullable String value, String fallback) {
        Integer parsed = parseRgb(value);
        // The fallback is always one of the default constants, so it always parses. substring(1)
        // drops the '#', so "#FF0000" gives 0xFF0000.
        return parsed != null ? parsed : HexFormat.fromHexDigits(fallback.substring(1));
    }

    /** Parses {@code #RRGGBB} into packed RGB; {@code null} on bad input. */
    static @Nullable Integer parseRgb(@Nullable String text) {
        // The text must be exactly seven characters: '#' followed by six digits.
        if (text == null || text.length() != 7 || text.charAt(0) != '#') {
            return null;
        }
        // Digits of either case are accepted.
        String digits = text.substring(1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < digits.length(); i++) {
            if (!HexFormat.isHexDigit(digits.charAt(i))) {
                return null;
            }
        }
        // Six hex digits fit in 24 bits, so the result is always in the range 0 to 0xFFFFFF and
        // non-negative.
        return HexFormat.fromHexDigits(digits);
    }
}
