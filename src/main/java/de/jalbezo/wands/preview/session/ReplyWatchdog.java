package de.jalbezo.wands.preview.session;

/**
 * Spots a server that stays silent after an {@code aim} was sent, and reports
 * it once per silence.
 */
public final class ReplyWatchdog {
    /** How long before the server is considered silent. */
    public static final long TIMEOUT_MS = 5_000;

    private boolean waiting;
    private long waitingSince;

    public void aimSent(final long now) {
        // Later aims do not restart the clock; the timeout runs from the first unanswered aim.
        if (!waiting) {
            waiting = true;
            waitingSince = now;
        }
    }

    /** A reply from the server ends the wait. */
    public void heard() {
        waiting = false;
    }

    /** Whether the timeout has just run out; true only once per wait. */
    public boolean silent(final long now) {
        if (!waiting || now - waitingSince < TIMEOUT_MS) {
            return false;
        }
        // Ends the wait, so the next report needs a new aimSent.
        waiting = false;
        return true;
    }
}
