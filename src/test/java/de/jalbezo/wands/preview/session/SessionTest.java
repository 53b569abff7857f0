/*
 * Unit tests for the client session parts: the Handshake state machine with its resend timer and
 * limit negotiation, the debounce and throttle in AimTracker, PreviewSlot's id ordering and
 * aim-based visibility, ReplyWatchdog and StatusLine. Every time is a millisecond value passed in
 * by the test, so each trace runs on a fake clock without waiting.
 */
package de.jalbezo.wands.preview.session;

import static org.junit.jupiter.api.Assertions.*;

import de.jalbezo.wands.preview.protocol.ActionMessage.Aim;
import de.jalbezo.wands.preview.protocol.ActionMessage.NoTarget;
import de.jalbezo.wands.preview.protocol.AimTarget;
import de.jalbezo.wands.preview.protocol.HelloMessage.Enable;
import de.jalbezo.wands.preview.protocol.Preview;
import de.jalbezo.wands.preview.protocol.PreviewMessage.Status;

import java.util.List;

import org.junit.jupiter.api.Test;

class SessionTest {
    /**
     * The preview helper aims every test preview at A, and the visibility checks in previewSlot
     * rely on that.
     */
    static final AimTarget A = new AimTarget(1, 2, 3, 0, 0);
    static final AimTarget B = new AimTarget(4, 5, 6, 1, 0);

    static Preview preview(int id) {
        return new Preview(id, 0, A, "", 0, new Preview.Counts(0, 0, 0), new Preview.Box(0, 0, 0, 1, 1, 1),
                List.of(), Preview.Entries.EMPTY);
    }

    @Test
    void handshake() {
        Handshake handshake = new Handshake();
        assertTrue(handshake.channelAvailable(0));
        assertFalse(handshake.channelAvailable(1));
        // Resends fall due at 3000 and 6000, and at 9000 the handshake moves to GAVE_UP instead of
        // resending a third time.
        assertFalse(handshake.resendDue(2_999));
        assertTrue(handshake.resendDue(3_000));
        assertTrue(handshake.resendDue(6_000));
        assertFalse(handshake.resendDue(9_000));
        assertEquals(Handshake.State.GAVE_UP, handshake.state());
        // Enable is still accepted after GAVE_UP; the server's 500 entries are capped by the local
        // 300, while the offered 200 stays as it is.
        assertTrue(handshake.enable(new Enable(1, 200, 80), 300));
        assertEquals(List.of(200, 80), List.of(handshake.maxEntries(), handshake.minAimIntervalMs()));
        assertTrue(handshake.enable(new Enable(1, 500, 80), 300));
        assertEquals(300, handshake.maxEntries());
        // A different first field (2) is refused and leaves the handshake REJECTED; after that
        // even a matching Enable fails and reject reports no change.
        assertFalse(handshake.enable(new Enable(2, 500, 80), 300));
        assertEquals(Handshake.State.REJECTED, handshake.state());
        assertFalse(handshake.enable(new Enable(1, 500, 80), 300));
        assertFalse(handshake.reject());
        // Reset returns to IDLE with a limit of 0, and reject then gives true for the transition
        // but false when repeated.
        handshake.reset();
        assertEquals(List.of(Handshake.State.IDLE, 0), List.of(handshake.state(), handshake.maxEntries()));
        assertTrue(handshake.reject());
        assertFalse(handshake.reject());
    }

    @Test
    void aimTrackerDebounces() {
        AimTracker tracker = new AimTracker();
        // With 100 as the last argument, B first seen at 50 is sent at 150 = 50 + 100 and not at
        // 149; A never held for 100 ms, so it is never sent, and an unchanged B is not resent at
        // 500.
        assertNull(tracker.update(0, A, 0, 100));
        assertNull(tracker.update(50, B, 0, 100));
        assertNull(tracker.update(149, B, 0, 100));
        assertEquals(new Aim(B), tracker.update(150, B, 0, 100));
        assertNull(tracker.update(500, B, 0, 100));
    }

    @Test
    void aimTrackerThrottles() {
        AimTracker tracker = new AimTracker();
        assertNull(tracker.release(0));
        // With no debounce the first aim goes out at once; a 1000 ms spacing then holds B until
        // 1000 and the loss of target until 2000, when NoTarget is sent once.
        assertEquals(new Aim(A), tracker.update(0, A, 1_000, 0));
        assertNull(tracker.update(999, B, 1_000, 0));
        assertEquals(new Aim(B), tracker.update(1_000, B, 1_000, 0));
        assertNull(tracker.update(1_500, null, 1_000, 0));
        assertEquals(new NoTarget(), tracker.update(2_000, null, 1_000, 0));
        assertNull(tracker.update(3_000, null, 1_000, 0));
        // release gives null before any send and after a NoTarget, but NoTarget right after the
        // Aim sent at 4000.
        assertNull(tracker.release(3_001));
        assertEquals(new Aim(A), tracker.update(4_000, A, 1_000, 0));
        assertEquals(new NoTarget(), tracker.release(4_001));
    }

    @Test
    void previewSlot() {
        PreviewSlot slot = new PreviewSlot();
        // Ids must rise, so a repeated or older id is refused; clear(4) is refused while 5 is
        // shown, yet clear(0) removes it.
        assertTrue(slot.offer(preview(5)));
        assertFalse(slot.offer(preview(5)));
        assertFalse(slot.offer(preview(4)));
        assertFalse(slot.clear(4));
        assertNotNull(slot.current());
        assertTrue(slot.clear(0));
        assertNull(slot.current());
        // Clearing id 9 while nothing is shown still blocks a later offer of 9, while 10 passes.
        slot.clear(9);
        assertFalse(slot.offer(preview(9)));
        assertTrue(slot.offer(preview(10)));
        assertTrue(slot.clear(10));
        slot.offer(preview(11));
        // Preview 11 targets A; once aim moves to B at 100 it stays visible through 400 but not at
        // 401, and aiming back at A at 500 keeps it visible at 10000.
        slot.aim(0, A);
        slot.aim(100, B);
        slot.aim(300, B);
        assertTrue(slot.visible(400));
        assertFalse(slot.visible(401));
        slot.aim(500, A);
        assertTrue(slot.visible(10_000));
        // Reset also forgets the last id, so a low id such as 1 is accepted again.
        slot.reset();
        assertNull(slot.current());
        assertTrue(slot.offer(preview(1)));
    }

    @Test
    void replyWatchdogAndStatusLine() {
        ReplyWatchdog watchdog = new ReplyWatchdog();
        assertFalse(watchdog.silent(10_000));
        // Two aims without a reply make silent true at 15000 but not at 14999, and false again at
        // 16000, so one silence is reported once; heard clears the pending state, so 30000 stays
        // quiet.
        watchdog.aimSent(10_000);
        watchdog.aimSent(12_000);
        assertFalse(watchdog.silent(14_999));
        assertTrue(watchdog.silent(15_000));
        assertFalse(watchdog.silent(16_000));
        watchdog.aimSent(20_000);
        watchdog.heard();
        assertFalse(watchdog.silent(30_000));

        StatusLine line = new StatusLine();
        Status shown = new Status(5, "x");
        // The later Status with 5 replaces the one with 4, and a Status with 0 and empty text
        // empties the line.
        line.show(new Status(4, "y"));
        line.show(shown);
        assertSame(shown, line.current());
        line.show(new Status(0, ""));
        assertNull(line.current());
    }
}
