/*
 * Turns client → server messages into byte arrays with ByteWriter and parses server → client byte
 * arrays with ByteReader. Encoding writes a type byte and then fixed fields. Decoding first
 * enforces the 1 MiB cap and dispatches on the type byte. It returns null for unknown types and
 * otherwise requires every byte to be consumed. A preview is read in wire order: header, aim,
 * label, optional roll, counts, box, palette, entries. The box and palette come before the entries
 * because each entry is checked against the box volume and the palette size.
 */
package de.jalbezo.wands.preview.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Plain-Java encoder for client → server payloads and decoder for server → client payloads.
 * No Minecraft classes; a decoder never throws anything but {@link MalformedMessageException}.
 */
public final class ClientCodec {
    private ClientCodec() {}

    // --- Client → server ---

    public static byte[] encode(HelloMessage.ClientHello hello) {
        // Wire order is type byte, version varint, mod version prefixed by its byte length and
        // capped at 32 bytes, then maxEntries; a negative number or a longer version string throws
        // IllegalArgumentException.
        return new ByteWriter()
                .u8(Protocol.TYPE_CLIENT_HELLO)
                .varint(hello.protocolVersion())
                .string(hello.modVersion(), Protocol.MAX_MOD_VERSION_BYTES)
                .varint(hello.maxEntries())
                .toByteArray();
    }

    public static byte[] encode(ActionMessage action) {
        ByteWriter out = new ByteWriter();
        // The switch is exhaustive over the sealed interface, so a new action record will not
        // compile until it gets a case here.
        switch (action) {
            // Coordinates use fixed i32 because they can be negative and varint rejects negatives;
            // an aim is 15 bytes: type, three 4-byte ints, face, mode.
            case ActionMessage.Aim(var target) -> out.u8(Protocol.TYPE_AIM)
                    .i32(target.x()).i32(target.y()).i32(target.z())
                    .u8(target.face()).u8(target.mode());
            case ActionMessage.NoTarget noTarget -> out.u8(Protocol.TYPE_NO_TARGET);
            case ActionMessage.Reroll reroll -> out.u8(Protocol.TYPE_REROLL);
        }
        return out.toByteArray();
    }

    // --- Server → client ---

    /** @return the decoded hello, or {@code null} for an unknown type. */
    public static @Nullable HelloMessage decodeHello(byte[] data) throws MalformedMessageException {
        ByteReader in = reader(data);
        HelloMessage result = switch (in.u8()) {
            case Protocol.TYPE_ENABLE -> new HelloMessage.Enable(in.varint(), in.varint(), in.varint());
            case Protocol.TYPE_REJECT -> new HelloMessage.Reject(in.varint(), in.string(Protocol.MAX_REASON_BYTES));
            default -> null;
        };
        // Trailing bytes after a known message make it malformed; unknown types skip this check.
        if (result != null) {
            in.expectEnd();
        }
        return result;
    }

    /** @return the decoded message, or {@code null} for an unknown type. */
    public static @Nullable PreviewMessage decodePreview(byte[] data, int maxEntries) throws MalformedMessageException {
        ByteReader in = reader(data);
        // These type values 1 to 3 are shared with the other channels' types, so the byte alone
        // does not tell the channel apart.
        PreviewMessage result = switch (in.u8()) {
            case Protocol.TYPE_HELD -> readHeld(in);
            case Protocol.TYPE_PREVIEW -> readPreview(in, maxEntries);
            case Protocol.TYPE_CLEAR -> new PreviewMessage.Clear(in.varint());
            case Protocol.TYPE_STATUS -> new PreviewMessage.Status(in.varint(), in.string(Protocol.MAX_STATUS_TEXT_BYTES));
            default -> null;
        };
        if (result != null) {
            in.expectEnd();
        }
        return result;
    }

    private static ByteReader reader(byte[] data) throws MalformedMessageException {
        // This is checked before reading anything; exactly 1 << 20 = 1,048,576 bytes still passes.
        if (data.length > Protocol.MAX_CLIENTBOUND_BYTES) {
            throw new MalformedMessageException("message of " + data.length + " bytes exceeds the 1 MiB hard limit");
        }
        return new ByteReader(data);
    }

    private static PreviewMessage.Held readHeld(ByteReader in) throws MalformedMessageException {
        // A false flag ends the message and yields the shared NONE instance.
        if (!in.bool()) {
            return PreviewMessage.Held.NONE;
        }
        String wandKey = in.string(Protocol.MAX_WAND_KEY_BYTES);
        String displayName = in.string(Protocol.MAX_DISPLAY_NAME_BYTES);
        int flags = in.u8();
        int debounceMs = in.varint();
        return new PreviewMessage.Held(true, wandKey, displayName, flags, debounceMs);
    }

    private static Preview readPreview(ByteReader in, int maxEntries) throws MalformedMessageException {
        int previewId = in.varint();
        if (previewId == 0) {
            throw new MalformedMessageException("previewId must be > 0");
        }
        int flags = in.varint();
        int mode = in.u8();
        int x = in.i32();
        int y = in.i32();
        int z = in.i32();
        int face = in.u8();
        // These repeat AimTarget's rules so that an unknown mode or too large a face surfaces as
        // MalformedMessageException rather than as the constructor's IllegalArgumentException.
        if (mode != Protocol.MODE_PRIMARY && mode != Protocol.MODE_SECONDARY) {
            throw new MalformedMessageException("unknown mode " + mode);
        }
        if (face >= Protocol.FACE_COUNT) {
            throw new MalformedMessageException("unknown face " + face);
        }
        AimTarget target = new AimTarget(x, y, z, face, mode);
        String label = in.string(Protocol.MAX_LABEL_BYTES);
        // The roll is on the wire only when HAS_ROLL is set: flags 9 read four more bytes, while
        // flags 1 read none and leave roll at 0.
        int roll = (flags & Protocol.PREVIEW_HAS_ROLL) != 0 ? in.i32() : 0;
        int place = in.varint();
        int replace = in.varint();
        int remove = in.varint();
        Preview.Box box = readBox(in);
        List<String> palette = readPalette(in);
        Preview.Entries changes = readEntries(in, maxEntries, (flags & Protocol.PREVIEW_OUTLINE_ONLY) != 0,
                box, palette.size());
        return new Preview(previewId, flags, target, label, roll,
                new Preview.Counts(place, replace, remove), box, palette, changes);
    }

    private static Preview.Box readBox(ByteReader in) throws MalformedMessageException {
        int originX = in.i32();
        int originY = in.i32();
        int originZ = in.i32();
        // Capping each axis at 1024 bounds the volume at 2^30, below Integer.MAX_VALUE, so every
        // in-box index fits an int.
        int sizeX = boxSize(in.varint());
        int sizeY = boxSize(in.varint());
        int sizeZ = boxSize(in.varint());
        return new Preview.Box(originX, originY, originZ, sizeX, sizeY, sizeZ);
    }

    private static int boxSize(int size) throws MalformedMessageException {
        if (size < 1 || size > Protocol.MAX_BOX_SIZE) {
            throw new MalformedMessageException("box size " + size + " outside 1.." + Protocol.MAX_BOX_SIZE);
        }
        return size;
    }

    private static List<String> readPalette(ByteReader in) throws MalformedMessageException {
        int size = in.varint();
        // Every string costs at least its one-byte length prefix, so a count above the remaining
        // bytes cannot be valid and is rejected before the list is allocated.
        if (size > Protocol.MAX_PALETTE_SIZE || size > in.remaining()) {
            throw new MalformedMessageException("palette size " + size + " exceeds its limit or the message");
        }
        List<String> palette = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            palette.add(in.string(Protocol.MAX_BLOCK_STATE_BYTES));
        }
        return palette;
    }

    private static Preview.Entries readEntries(ByteReader in, int maxEntries, boolean outlineOnly,
                                               Preview.Box box, int paletteSize) throws MalformedMessageException {
        int count = in.varint();
        if (count > maxEntries) {
            throw new MalformedMessageException("entry count " + count + " exceeds the limit " + maxEntries);
        }
        if (outlineOnly && count != 0) {
            throw new MalformedMessageException("OUTLINE_ONLY preview carries " + count + " entries");
        }
        // Each entry is two varints of at least one byte each; the long product avoids overflow,
        // and the check stops a forged count from allocating huge arrays.
        if ((long) count * 2 > in.remaining()) { // each entry takes at least 2 bytes
            throw new MalformedMessageException("entry count " + count + " exceeds the message");
        }
        int[] indices = new int[count];
        int[] packed = new int[count];
        // A long running sum cannot overflow before the volume check below.
        long index = 0;
        for (int i = 0; i < count; i++) {
            int delta = in.varint();
            // Indices are delta-coded: the first delta is absolute and may be 0, and later ones
            // must be at least 1, so deltas 0, 2, 5 give indices 0, 2, 7.
            if (i > 0 && delta == 0) {
                throw new MalformedMessageException("entry indices are not strictly increasing");
            }
            index += delta;
            if (index >= box.volume()) {
                throw new MalformedMessageException("entry index " + index + " lies outside the box");
            }
            int entry = in.varint();
            // The low two bits are the kind and the rest is the palette index: 9 is kind 1,
            // replace, with palette index 2.
            if ((entry & 3) == 3) {
                throw new MalformedMessageException("entry kind 3 is undefined");
            }
            if (entry >>> 2 >= paletteSize) {
                throw new MalformedMessageException("palette index " + (entry >>> 2) + " out of range");
            }
            indices[i] = (int) index;
            packed[i] = entry;
        }
        return new Preview.Entries(indices, packed);
    }
}
