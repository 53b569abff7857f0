/*
 * Tests RateLimitedLog and Guard against an slf4j EventRecordingLogger, which stores each call as
 * an event in the events queue. logged renders each event as its level plus its formatted message,
 * so whole outputs can be compared.
 */
package de.jalbezo.wands.preview.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.event.EventRecordingLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.helpers.SubstituteLogger;

class UtilTest {
    final Queue<SubstituteLoggingEvent> events = new ArrayDeque<>();
    final Logger log = new EventRecordingLogger(new SubstituteLogger("t", events, false), events);

    List<String> logged() {
        return events.stream()
                .map(e -> e.getLevel() + " " + MessageFormatter.basicArrayFormat(e.getMessage(), e.getArgumentArray()))
                .toList();
    }

    @Test
    void rateLimitedLog() {
        // The clock lambda reads now[0], so assignments move time: b and c at 999 fall inside the
        // 1000 ms window and are dropped, d at 1000 carries their count of 2, and e at 2000 logs
        // plain.
        long[] now = {0};
        RateLimitedLog rateLimited = new RateLimitedLog(log, 1_000, () -> now[0]);
        assertTrue(rateLimited.warn("a"));
        now[0] = 999;
        assertFalse(rateLimited.warn("b"));
        assertFalse(rateLimited.warn("c"));
        now[0] = 1_000;
        assertTrue(rateLimited.warn("d"));
        now[0] = 2_000;
        assertTrue(rateLimited.warn("e"));
        assertEquals(List.of("WARN a", "WARN d (2 similar messages suppressed)", "WARN e"), logged());
    }

    @Test
    void guard() {
        // Only the first failure is logged, with its exception attached; the later Error is caught
        // silently and the next task still runs.
        Guard guard = new Guard(log, "step");
        RuntimeException first = new IllegalStateException("x");
        int[] ran = {0};
        guard.run(() -> {
            throw first;
        });
        guard.run(() -> {
            throw new NoClassDefFoundError("y");
        });
        guard.run(() -> ran[0]++);
        assertTrue(guard.failed());
        assertEquals(1, ran[0]);
        assertEquals(List.of("ERROR Wands Preview: step failed; further failures are not logged"), logged());
        assertSame(first, events.peek().getThrowable());
    }
}
