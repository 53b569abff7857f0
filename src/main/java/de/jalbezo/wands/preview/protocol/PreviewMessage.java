package de.jalbezo.wands.preview.protocol;

/**
 * Messages of the {@code wands_preview:preview} channel.
 */
public sealed interface PreviewMessage permits PreviewMessage.Held, Preview, PreviewMessage.Clear,
        PreviewMessage.Status {
    /**
     * Held-wand state.
     *
     * @param flags      {@code HELD_*} bits
     * @param debounceMs aim-send debounce for this wand
     */
    record Held(boolean holding, String wandKey, String displayName, int flags, int debounceMs)
            implements PreviewMessage {
        /** No wand held. */
        public static final Held NONE = new Held(false, "", "", 0, 0);

        /**
         * The flag bits are tested independently. NONE has flags 0, so both accessors are false
         * when no wand is held.
         */
        public boolean random() {
            return (flags & Protocol.HELD_RANDOM) != 0;
        }

        public boolean secondaryPreview() {
            return (flags & Protocol.HELD_SECONDARY_PREVIEW) != 0;
        }
    }

    /** Close the preview by id. */
    record Clear(int previewId) implements PreviewMessage {}

    /** Status code and text; carries no {@code previewId}. */
    record Status(int code, String text) implements PreviewMessage {}
}
