/*
 * Appends bytes to a growable array for protocol payloads: unsigned bytes, booleans, LEB128
 * varints, big-endian ints and length-prefixed UTF-8 strings. Every write reserves room through
 * ensure first and returns the writer for chaining, and toByteArray copies out only the written
 * part.
 */
package de.jalbezo.wands.preview.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Append-only byte sink for protocol payloads. Plain Java, no Minecraft classes. */
public final class ByteWriter {
    private byte[] buffer = new byte[32];
    private int size;

    public ByteWriter u8(int value) {
        if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("u8 out of range: " + value);
        }
        ensure(1);
        buffer[size++] = (byte) value;
        return this;
    }

    public ByteWriter bool(boolean value) {
        return u8(value ? 1 : 0);
    }

    /** LEB128. Only non-negative values occur in this protocol. */
    public ByteWriter varint(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("varints in this protocol are non-negative: " + value);
        }
        int v = value;
        // Emits seven bits per byte, low bits first, with the high bit set while more bytes
        // follow: 300 becomes 0xAC then 0x02.
        while ((v & ~0x7F) != 0) {
            u8((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return u8(v);
    }

    /** Fixed 4-byte big-endian form. */
    public ByteWriter i32(int value) {
        ensure(4);
        // Most significant byte first, so 0x01020304 is written as 01 02 03 04.
        buffer[size++] = (byte) (value >>> 24);
        buffer[size++] = (byte) (value >>> 16);
        buffer[size++] = (byte) (value >>> 8);
        buffer[size++] = (byte) value;
        return this;
    }

    public ByteWriter string(String value, int maxBytes) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The limit applies to the encoded UTF-8 bytes, not to characters, and is checked before
        // anything is written.
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("string of " + bytes.length + " bytes exceeds " + maxBytes);
        }
        varint(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, buffer, size, bytes.length);
        size += bytes.length;
        return this;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, size);
    }

    private void ensure(int extra) {
        if (size + extra > buffer.length) {
            // Grows to double the size or to exactly what is needed, whichever is larger: with 30
            // of 32 bytes used and 40 more needed, the array becomes 70.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, size + extra));
        }
    }
}
