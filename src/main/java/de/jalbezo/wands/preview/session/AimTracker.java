package de.jalbezo.wands.preview.session;

import de.jalbezo.wands.preview.protocol.ActionMessage;
import de.jalbezo.wands.preview.protocol.AimTarget;

import org.jspecify.annotations.Nullable;

/**
 * Decides what {@code aim} the server is told. A new target is sent once it
 * has held steady for the debounce; losing the target sends {@code no_target}
 * at once, without the debounce.
 *
 * <p>At most one message per throttle window: one held back by the throttle
 * is retried on a later update.
 */
public final class AimTracker {
    private @Nullable AimTarget lastSent;
    // Whether the server holds an aim from us. Kept apart from lastSent so a
    // no_target held back by the throttle gets retried on a later update.
    private boolean serverHasTarget;
    /**
     * The candidate waiting out the debounce; pendingSince is when it first appeared.
     */
    private @Nullable AimTarget pending;
    private long pendingSince;
    /**
     * Lets the very first message pass the throttle, since lastSentAt starts at 0.
     */
    private boolean sentBefore;
    private long lastSentAt;

    /** Returns the {@code aim} to send, or null to send nothing. */
    public @Nullable ActionMessage update(final long now, final @Nullable AimTarget current,
            final int minIntervalMs, final int debounceMs) {
        if (current == null) {
            pending = null;
            // Sent at once (not after the debounce); if throttled now, it is
            // retried on a later update.
            if (serverHasTarget && !throttled(now, minIntervalMs)) {
                serverHasTarget = false;
                lastSent = null;
                return sent(now, new ActionMessage.NoTarget());
            }
            return null;
        }
        // The server already has this target, so a candidate that flickered away and back is
        // dropped.
        if (current.equals(lastSent)) {
            pending = null;
            return null;
        }
        // Only a new candidate restarts the debounce clock; a repeated one keeps its start time.
        if (!current.equals(pending)) {
            pending = current;
            pendingSince = now;
        }
        // A throttled candidate stays pending and is retried later without restarting its
        // debounce.
        if (now - pendingSince < debounceMs || throttled(now, minIntervalMs)) {
            return null;
        }
        pending = null;
        lastSent = current;
        serverHasTarget = true;
        return sent(now, new ActionMessage.Aim(current));
    }

    /**
     * The session ends: forgets everything and returns the {@code no_target}
     * to send if the server still holds an aim from us, ignoring the throttle.
     */
    public @Nullable ActionMessage release(final long now) {
        final boolean hadTarget = serverHasTarget;
        forget();
        // This send also counts for the throttle, which then runs from now.
        return hadTarget ? sent(now, new ActionMessage.NoTarget()) : null;
    }

    /** Forgets all aim state without sending anything. */
    public void forget() {
        lastSent = null;
        serverHasTarget = false;
        pending = null;
    }

    private boolean throttled(final long now, final int minIntervalMs) {
        return sentBefore && now - lastSentAt < minIntervalMs;
    }

    private ActionMessage sent(final long now, final ActionMessage message) {
        sentBefore = true;
        lastSentAt = now;
        return message;
    }
}
