package de.jalbezo.wands.preview.util;

import java.util.function.LongSupplier;

import org.slf4j.Logger;

/**
 * Throttles warnings so at most one is logged per {@code intervalMs}, counting the
 * suppressed ones; the first warning always prints immediately.
 */
public final class RateLimitedLog {

    private final Logger logger;
    private final long intervalMs;
    private final LongSupplier clock;

    private boolean loggedBefore;
    private long lastLoggedAt;
    private int suppressed;

    public RateLimitedLog(Logger logger, long intervalMs, LongSupplier clock) {
        this.logger = logger;
        this.intervalMs = intervalMs;
        this.clock = clock;
    }

    /** @return whether the warning was actually emitted */
    public boolean warn(String message) {
        long now = this.clock.getAsLong();
        // loggedBefore, not lastLoggedAt, marks the first call, so a clock reading near zero
        // cannot suppress it. With intervalMs 1000, calls at 0, 400, 900 and 1200 print at 0 and
        // 1200, the latter noting 2 suppressed.
        if (this.loggedBefore && now - this.lastLoggedAt < this.intervalMs) {
            this.suppressed++;
            return false;
        }
        if (this.suppressed > 0) {
            this.logger.warn("{} ({} similar messages suppressed)", message, this.suppressed);
        } else {
            this.logger.warn(message);
        }
        this.loggedBefore = true;
        this.lastLoggedAt = now;
        this.suppressed = 0;
        return true;
    }
}
