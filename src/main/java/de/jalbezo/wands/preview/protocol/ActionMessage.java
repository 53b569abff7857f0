package de.jalbezo.wands.preview.protocol;

/**
 * A client → server action on the {@code wands_preview:action} channel.
 */
public sealed interface ActionMessage {
    /** Aim at a block. */
    record Aim(AimTarget target) implements ActionMessage {}

    /** The look ray hit nothing. */
    record NoTarget() implements ActionMessage {}

    /**
     * Request a different randomizer roll for the open session. Answered with
     * {@link Protocol#STATUS_NOTHING_TO_REROLL} when there is nothing to re-roll.
     */
    record Reroll() implements ActionMessage {}
}
