package de.jalbezo.wands.preview.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

class PreviewConfigTest {
    static final Logger LOG = NOPLogger.NOP_LOGGER;

    @TempDir
    Path dir;

    PreviewConfig load(String json) throws Exception {
        Path file = dir.resolve("config.json");
        Files.writeString(file, json);
        return PreviewConfig.load(file, LOG);
    }

    @Test
    void missingFileIsCreatedWithDefaults() throws Exception {
        Path file = dir.resolve("sub/config.json");
        assertEquals(64, PreviewConfig.load(file, LOG).renderDistance);
        assertTrue(Files.readString(file).contains("\"fullDetailLimit\": 2048"));
    }

    @Test
    void malformedFileIsNeverOverwritten() throws Exception {
        PreviewConfig config = load("{\"renderDistance\": 100,");
        assertEquals(64, config.renderDistance);
        config.save(LOG);
        assertEquals("{\"renderDistance\": 100,", Files.readString(dir.resolve("config.json")));
    }

    @Test
    void partialFileKeepsDefaults() throws Exception {
        PreviewConfig config = load("{\"renderDistance\": 100}");
        assertEquals(List.of(100, 0.5f, true, "#33BBEE"), List.of(config.renderDistance, config.placeAlpha, config.sounds, config.placeColor));
    }

    @Test
    void valuesAreClamped() throws Exception {
        PreviewConfig low = load("{placeAlpha: -1, removeFillAlpha: -1, outlineAlpha: NaN, replaceAlphaMin: 0.9,"
                + " replaceAlphaMax: 0.2, perBlockOutlineLimit: -5, fullDetailLimit: -5, renderDistance: 1}");
        assertEquals(List.of(0f, 0f, 0f, 0.2f, 0.9f, 0, 0, 8), List.of(low.placeAlpha, low.removeFillAlpha,
                low.outlineAlpha, low.replaceAlphaMin, low.replaceAlphaMax, low.perBlockOutlineLimit, low.fullDetailLimit,
                low.renderDistance));
        PreviewConfig high = load("{placeAlpha: 2, removeFillAlpha: 2, outlineAlpha: 2, replaceAlphaMin: 3,"
                + " replaceAlphaMax: 2, perBlockOutlineLimit: 99999, fullDetailLimit: 99999, renderDistance: 9999}");
        assertEquals(List.of(1f, 1f, 1f, 1f, 1f, 32768, 32768, 512), List.of(high.placeAlpha, high.removeFillAlpha,
                high.outlineAlpha, high.replaceAlphaMin, high.replaceAlphaMax, high.perBlockOutlineLimit, high.fullDetailLimit,
                high.renderDistance));
    }

    @Test
    void coloursAreRepaired() throws Exception {
        PreviewConfig config = load("{placeColor: \"#a0B1c2\", replaceColor: \"#12345G\", removeColor: null}");
        assertEquals(List.of("#a0B1c2", "#DDAA33", "#EE3377"), List.of(config.placeColor, config.replaceColor, config.removeColor));
        assertEquals(List.of(0xA0B1C2, 0xDDAA33, 0xEE3377), List.of(config.placeRgb(), config.replaceRgb(), config.removeRgb()));
        config.placeColor = "33BBEE";
        assertEquals(0x33BBEE, config.placeRgb());
    }

    @Test
    void maxEntriesHasAFloor() {
        PreviewConfig config = new PreviewConfig();
        assertEquals(16_384, config.maxEntries());
        config.fullDetailLimit = 20_000;
        assertEquals(20_000, config.maxEntries());
    }
}
