package de.jalbezo.wands.preview.protocol;

/**
 * Thrown by the decoders for every structural violation: truncated data, broken VarInts, values
 * outside their defined range, size limits, ordering rules, trailing bytes.
 *
 * <p>Deliberately a <em>checked</em> exception: every decoder call site must handle the "this
 * message is garbage" case explicitly, which an unchecked exception would make easy to miss.
 * Carries no stack trace and no suppressed exceptions.
 */
public final class MalformedMessageException extends Exception {
    private static final long serialVersionUID = 1L;

    public MalformedMessageException(String message) {
        // No cause, suppression off and stack trace not writable, so rejecting a message costs no
        // stack capture.
        super(message, null, false, false);
    }
}
