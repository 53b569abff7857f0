package de.jalbezo.wands.preview.protocol;

import java.util.Arrays;
import java.util.List;

/**
 * {@code PREVIEW}: the affected area of a session. An entry index addresses a block relative to
 * the box origin as {@code (y * sizeZ + z) * sizeX + x}. Entries are strictly ascending by index.
 *
 * @param previewId session id, always &gt; 0
 * @param flags     {@code PREVIEW_*} bits
 * @param target    echo of the aim this preview answers
 * @param label     label for the status line
 * @param roll      the randomizer roll, or 0 when the flag is clear
 * @param totals    per-kind counts, independent of {@code entries}
 * @param box       the spanning box (index layout above)
 * @param palette   {@code BlockState} strings referenced by the entries
 * @param entries   the sparse changes; empty for {@code OUTLINE_ONLY}
 */
public record Preview(
        int previewId,
        int flags,
        AimTarget target,
        String label,
        int roll,
        Counts totals,
        Box box,
        List<String> palette,
        Entries entries) implements PreviewMessage {

    /** Per-kind change counts. */
    public record Counts(int place, int replace, int remove) {
        public int total() {
            return place + replace + remove;
        }
    }

    /** Axis-aligned box in block coordinates. */
    public record Box(int originX, int originY, int originZ, int sizeX, int sizeY, int sizeZ) {
        /**
         * Multiplied in long. With at most MAX_BOX_SIZE per axis the volume is at most 1024³ =
         * 2^30, so every valid index fits an int.
         */
        public long volume() {
            return (long) sizeX * sizeY * sizeZ;
        }

        // Decompose an entry index back into relative coordinates (layout above).
        public int relativeX(int index) {
            return index % sizeX;
        }

        /**
         * Example: sizeX=4 and sizeZ=3 with index 29 give x=1, z=7%3=1 and y=29/4/3=2. Back again,
         * index(1,2,1) = (2*3+1)*4+1 = 29.
         */
        public int relativeZ(int index) {
            return index / sizeX % sizeZ;
        }

        public int relativeY(int index) {
            return index / sizeX / sizeZ;
        }

        /**
         * Inverse of relativeX/Y/Z for coordinates inside the box; it does not range-check them.
         */
        public int index(int x, int y, int z) {
            return (y * sizeZ + z) * sizeX + x;
        }
    }

    /**
     * Sparse change entries, ascending by index. Parallel arrays instead of records.
     */
    public static final class Entries {
        public static final Entries EMPTY = new Entries(new int[0], new int[0]);

        private final int[] indices;
        private final int[] packed;

        public Entries(int[] indices, int[] packed) {
            if (indices.length != packed.length) {
                throw new IllegalArgumentException("indices and packed values differ in length");
            }
            // Copies are taken on the way in, and the accessors return single elements, so the
            // arrays never escape. Equality compares contents.
            this.indices = indices.clone();
            this.packed = packed.clone();
        }

        public int size() {
            return indices.length;
        }

        /** The entry's index in the box, per the box layout. */
        public int index(int entry) {
            return indices[entry];
        }

        /** The raw packed value: {@code paletteIndex << 2 | kind}. */
        public int packed(int entry) {
            return packed[entry];
        }

        public int paletteIndex(int entry) {
            return packed[entry] >>> 2;
        }

        /**
         * Example: packed 13 = 3 << 2 | 1 gives palette index 3 and kind 1 (KIND_REPLACE).
         */
        public int kind(int entry) {
            return packed[entry] & 3;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Entries that
                    && Arrays.equals(indices, that.indices) && Arrays.equals(packed, that.packed);
        }

        @Override
        public int hashCode() {
            // Built from the same two arrays as equals, so equal instances hash alike.
            return 31 * Arrays.hashCode(indices) + Arrays.hashCode(packed);
        }

        @Override
        public String toString() {
            return "Entries[indices=" + Arrays.toString(indices) + ", packed=" + Arrays.toString(packed) + "]";
        }
    }

    public boolean approximate() {
        return (flags & Protocol.PREVIEW_APPROXIMATE) != 0;
    }

    public boolean truncated() {
        return (flags & Protocol.PREVIEW_TRUNCATED) != 0;
    }

    public boolean outlineOnly() {
        return (flags & Protocol.PREVIEW_OUTLINE_ONLY) != 0;
    }

    public boolean hasRoll() {
        return (flags & Protocol.PREVIEW_HAS_ROLL) != 0;
    }

    public Preview {
        // An unmodifiable copy; List.copyOf also rejects null elements.
        palette = List.copyOf(palette);
        // Keep the record a canonical representation: roll is only meaningful while HAS_ROLL is set.
        if ((flags & Protocol.PREVIEW_HAS_ROLL) == 0) {
            roll = 0;
        }
    }
}
