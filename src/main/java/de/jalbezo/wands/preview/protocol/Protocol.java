package de.jalbezo.wands.preview.protocol;

/**
 * The {@code wands_preview:*} payload protocol — constants shared by server and client.
 *
 * <p>Every payload starts with a message-type byte; unknown types are ignored by the decoders.
 */
public final class Protocol {
    /** Protocol version. */
    public static final int VERSION = 1;

    /** Payload namespace. */
    public static final String NAMESPACE = "wands_preview";
    public static final String CHANNEL_HELLO = "hello";
    public static final String CHANNEL_PREVIEW = "preview";
    public static final String CHANNEL_ACTION = "action";

    // Message types (first byte of every payload).
    public static final int TYPE_CLIENT_HELLO = 1;
    /**
     * Type numbers restart on each channel and overlap, so a payload decodes correctly only with
     * the codec for its own channel.
     */
    public static final int TYPE_ENABLE = 2;
    public static final int TYPE_REJECT = 3;
    public static final int TYPE_HELD = 1;
    public static final int TYPE_PREVIEW = 2;
    public static final int TYPE_CLEAR = 3;
    public static final int TYPE_STATUS = 4;
    public static final int TYPE_AIM = 1;
    public static final int TYPE_NO_TARGET = 2;
    public static final int TYPE_REROLL = 3;

    // Hard byte limits of every string in the protocol (UTF-8 bytes).
    public static final int MAX_MOD_VERSION_BYTES = 32;
    public static final int MAX_REASON_BYTES = 256;
    public static final int MAX_WAND_KEY_BYTES = 64;
    public static final int MAX_DISPLAY_NAME_BYTES = 128;
    public static final int MAX_LABEL_BYTES = 128;
    public static final int MAX_BLOCK_STATE_BYTES = 256;
    public static final int MAX_STATUS_TEXT_BYTES = 256;
    /**
     * At 1024 per axis the box volume is at most 2^30, which keeps entry indices and Box.index
     * inside int.
     */
    public static final int MAX_BOX_SIZE = 1024; // per axis
    public static final int MAX_PALETTE_SIZE = 4096;
    /** Hard limit on every server → client payload. */
    public static final int MAX_CLIENTBOUND_BYTES = 1 << 20;

    /** {@code HELD} flag bits. */
    public static final int HELD_RANDOM = 1;
    public static final int HELD_SECONDARY_PREVIEW = 2;

    /** {@code flags} bits of a {@code PREVIEW}. */
    public static final int PREVIEW_APPROXIMATE = 1;
    public static final int PREVIEW_TRUNCATED = 2;
    public static final int PREVIEW_OUTLINE_ONLY = 4; // area only, no entries
    public static final int PREVIEW_HAS_ROLL = 8; // roll field present

    /** Click modes. */
    public static final int MODE_PRIMARY = 0;
    public static final int MODE_SECONDARY = 1;

    /**
     * Faces run 0..5; AimTarget and the decoder reject 6 and above.
     */
    public static final int FACE_COUNT = 6;

    // Entry kinds (low 2 bits of a packed entry value).
    public static final int KIND_PLACE = 0;
    public static final int KIND_REPLACE = 1;
    /**
     * Kind 3 is unassigned, and the decoder rejects entries that use it.
     */
    public static final int KIND_REMOVE = 2;

    // STATUS codes.
    public static final int STATUS_CLEAR = 0;
    public static final int STATUS_NOTHING_TO_CHANGE = 1;
    public static final int STATUS_NOT_ALLOWED = 2;
    public static final int STATUS_LOCKED = 3;
    public static final int STATUS_TOO_LARGE = 4;
    public static final int STATUS_AREA_CHANGED = 5;
    public static final int STATUS_NEEDS_SELECTION = 6;
    public static final int STATUS_NOTHING_TO_REROLL = 7;
    /**
     * The decoder does not restrict a Status code to these values, so handlers also meet unlisted
     * codes.
     */
    public static final int STATUS_OTHER = 99;

    private Protocol() {}
}
