package de.jalbezo.wands.preview.util;

import org.slf4j.Logger;

/**
 * Runs isolated steps so one failure does not stop the caller: the first
 * {@link RuntimeException} or {@link LinkageError} is logged and exposed via
 * {@link #failed()}, later failures stay silent.
 */
public final class Guard {

    private final Logger logger;
    private final String what;
    private boolean failed;

    public Guard(Logger logger, String what) {
        this.logger = logger;
        this.what = what;
    }

    public boolean failed() {
        return this.failed;
    }

    /**
     * Contains only RuntimeException and LinkageError; other Errors still propagate. Later actions
     * still run after a failure.
     */
    public void run(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | LinkageError e) {
            report(e);
        }
    }

    private void report(Throwable error) {
        // Only the first failure is logged; failed then stays true for the Guard's lifetime.
        if (this.failed) {
            return;
        }
        this.failed = true;
        this.logger.error("Wands Preview: {} failed; further failures are not logged", this.what, error);
    }
}
