package de.jalbezo.wands.preview.session;

import de.jalbezo.wands.preview.protocol.AimTarget;
import de.jalbezo.wands.preview.protocol.Preview;

import org.jspecify.annotations.Nullable;

/**
 * The single visible preview, as a pure decision core without a dependency
 * on level or renderer: what counts as current, how stale it may become
 * ({@value #STALE_AFTER_MS} ms) and when it is to be shown at all.
 *
 * <p>Not thread-safe.
 */
public final class PreviewSlot {
    /**
     * How long a preview may still be shown after the local aim has moved
     * away from its target.
     */
    public static final long STALE_AFTER_MS = 300;

    private @Nullable Preview current;
    // The highest id already decided. Anything not newer is either already in
    // the slot or already replaced there, and is refused.
    private int highestId;
    // Since when the local aim and the current preview's target disagree.
    private boolean mismatched;
    private long mismatchSince;

    public @Nullable Preview current() {
        return current;
    }

    public boolean offer(final Preview preview) {
        // Ids must rise strictly, so duplicates and late, older previews are refused.
        if (preview.previewId() <= highestId) {
            return false;
        }
        highestId = preview.previewId();
        current = preview;
        // A newer preview starts without a mismatch; the next aim() re-checks it.
        mismatched = false;
        return true;
    }

    /**
     * Withdraws the current preview if it is not newer than the given id; an
     * id of 0 withdraws it unconditionally. Later offers at or below the id
     * are refused.
     */
    public boolean clear(final int previewId) {
        // The id is raised even when nothing is withdrawn, so a preview with this id that arrives
        // later is refused.
        highestId = Math.max(highestId, previewId);
        // && binds before ||. Example: with current id 7, clear(5) keeps it, while clear(7) or
        // clear(0) removes it.
        if (current == null || previewId != 0 && current.previewId() > previewId) {
            return false;
        }
        current = null;
        return true;
    }

    /** Hides the current preview without touching the id counter. */
    public void hide() {
        // The hidden preview's id stays counted, so it cannot be offered again.
        current = null;
    }

    /** Session end: the id counter starts again with zero. */
    public void reset() {
        current = null;
        highestId = 0;
    }

    /** Tracks whether the local aim still matches the current preview's target. */
    public void aim(final long now, final @Nullable AimTarget localAim) {
        // A null local aim never equals a target, so it counts as a mismatch while a preview is
        // shown.
        if (current == null || current.target().equals(localAim)) {
            mismatched = false;
        } else if (!mismatched) {
            mismatched = true;
            mismatchSince = now;
        }
    }

    /** Whether the current preview may be shown at the given moment. */
    public boolean visible(final long now) {
        // The bound is inclusive: still visible at exactly 300 ms, hidden at 301.
        return current != null && (!mismatched || now - mismatchSince <= STALE_AFTER_MS);
    }
}
