package de.jalbezo.wands.preview.session;

import de.jalbezo.wands.preview.protocol.HelloMessage;
import de.jalbezo.wands.preview.protocol.Protocol;

/**
 * The client side of the handshake per connection: tracks its state and
 * keeps the values negotiated for the session.
 *
 * <p>{@code IDLE} (not connected) → {@code WAITING} ({@code ready} sent,
 * {@code enable} outstanding) → {@code ACTIVE} ({@code enable} accepted) →
 * {@code REJECTED} ({@code enable} or {@code hello} with an unknown version).
 * No {@code enable} within three attempts → {@code GAVE_UP}.
 */
public final class Handshake {
    public static final long RESEND_INTERVAL_MS = 3_000;
    public static final int MAX_ATTEMPTS = 3;

    public enum State {
        IDLE,           // not on a link
        WAITING,        // ready sent, enable outstanding
        ACTIVE,         // accepted
        GAVE_UP,        // ready 3x unanswered: no server
        REJECTED,       // wrong protocol version (enable or hello)
    }

    private State state = State.IDLE;
    private int attempts;
    private long lastSentAt;
    /**
     * Both negotiated values stay 0 until an enable is accepted.
     */
    private int maxEntries;
    private int minAimIntervalMs;

    public State state() {
        return state;
    }

    public boolean active() {
        return state == State.ACTIVE;
    }

    /** The negotiated entry budget: the smaller of the server's and the client's; 0 until enabled. */
    public int maxEntries() {
        return maxEntries;
    }

    /** The aim budget to keep; meaningless while not active. */
    public int minAimIntervalMs() {
        return minAimIntervalMs;
    }

    /** Leaving the link: every session starts from zero. */
    public void reset() {
        // lastSentAt is left alone because channelAvailable always sets it.
        state = State.IDLE;
        attempts = 0;
        maxEntries = 0;
        minAimIntervalMs = 0;
    }

    /** Whether to send {@code ready} now that the channel is offered; true only from {@code IDLE}. */
    public boolean channelAvailable(final long now) {
        if (state != State.IDLE) {
            return false;
        }
        // The first ready counts as attempt 1.
        state = State.WAITING;
        attempts = 1;
        lastSentAt = now;
        return true;
    }

    /** Whether {@code ready} is due again; throttled, capped at three in total, then {@code GAVE_UP}. */
    public boolean resendDue(final long now) {
        if (state != State.WAITING || now - lastSentAt < RESEND_INTERVAL_MS) {
            return false;
        }
        // Example: ready at 0, 3000 and 6000 ms; the check at 9000 ms moves to GAVE_UP and sends
        // nothing.
        if (attempts >= MAX_ATTEMPTS) {
            state = State.GAVE_UP;
            return false;
        }
        attempts++;
        lastSentAt = now;
        return true;
    }

    /**
     * Answers an offered {@code enable}. Accepted only under protocol
     * version 1; otherwise {@code REJECTED}.
     */
    public boolean enable(final HelloMessage.Enable enable, final int clientMaxEntries) {
        // REJECTED stays until reset; later enables are ignored.
        if (state == State.REJECTED) {
            return false;
        }
        // An enable is judged from any state but REJECTED, including IDLE and GAVE_UP.
        if (enable.protocolVersion() != Protocol.VERSION) {
            state = State.REJECTED;
            return false;
        }
        state = State.ACTIVE;
        // Example: server 500 and client 200 negotiate 200.
        maxEntries = Math.min(enable.maxEntries(), clientMaxEntries);
        minAimIntervalMs = enable.minAimIntervalMs();
        return true;
    }

    /** A {@code hello} with an unknown version → {@code REJECTED} ({@code true} only the first time). */
    public boolean reject() {
        // True only on the transition, so the caller reports a rejection once.
        final boolean first = state != State.REJECTED;
        state = State.REJECTED;
        return first;
    }
}
