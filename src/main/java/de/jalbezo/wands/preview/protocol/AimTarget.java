package de.jalbezo.wands.preview.protocol;

/**
 * One aim position. Sent with every {@link ActionMessage.Aim} and echoed back in
 * {@link Preview#target()}.
 *
 * @param x    aimed block, x
 * @param y    aimed block, y
 * @param z    aimed block, z
 * @param face aimed face, 0..5
 * @param mode click mode preview is requested for — {@link Protocol#MODE_PRIMARY} or
 *             {@link Protocol#MODE_SECONDARY}
 */
public record AimTarget(int x, int y, int z, int face, int mode) {
    /**
     * Decoders check face and mode before constructing this, so a bad wire value surfaces as
     * MalformedMessageException rather than this IllegalArgumentException.
     */
    public AimTarget {
        if (face < 0 || face >= Protocol.FACE_COUNT) {
            throw new IllegalArgumentException("face out of range: " + face);
        }
        if (mode != Protocol.MODE_PRIMARY && mode != Protocol.MODE_SECONDARY) {
            throw new IllegalArgumentException("mode out of range: " + mode);
        }
    }
}
