package de.jalbezo.wands.preview.session;

import de.jalbezo.wands.preview.protocol.PreviewMessage;
import de.jalbezo.wands.preview.protocol.Protocol;

import org.jspecify.annotations.Nullable;

/**
 * The last {@code status} the server sent. Replaced by every new status; a
 * status with code 0 clears it.
 */
public final class StatusLine {
    private PreviewMessage.@Nullable Status status;

    public void show(final PreviewMessage.Status value) {
        // A clearing status is never stored, so current() returns null rather than the clear code.
        status = value.code() == Protocol.STATUS_CLEAR ? null : value;
    }

    public void clear() {
        status = null;
    }

    public PreviewMessage.@Nullable Status current() {
        return status;
    }
}
