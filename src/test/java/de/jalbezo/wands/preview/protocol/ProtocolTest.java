package de.jalbezo.wands.preview.protocol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ProtocolTest {
    static byte[] bytes(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    static ByteReader reader(int... v) {
        return new ByteReader(bytes(v));
    }

    static void assertMalformed(Executable call) {
        assertThrows(MalformedMessageException.class, call);
    }

    static byte[] preview(int id, int flags, int mode, int face, int sizeX, Consumer<ByteWriter> rest) {
        ByteWriter w = new ByteWriter().u8(2).varint(id).varint(flags).u8(mode)
                .i32(-5).i32(64).i32(7).u8(face).string("Line", 128);
        if ((flags & Protocol.PREVIEW_HAS_ROLL) != 0) {
            w.i32(0xBEEF);
        }
        w.varint(3).varint(2).varint(1).i32(-6).i32(60).i32(5).varint(sizeX).varint(2).varint(2);
        rest.accept(w);
        return w.toByteArray();
    }

    // palette ["minecraft:stone"], then (delta, packed) pairs
    static Consumer<ByteWriter> entries(int... pairs) {
        return w -> {
            w.varint(1).string("minecraft:stone", 256).varint(pairs.length / 2);
            Arrays.stream(pairs).forEach(w::varint);
        };
    }

    static byte[] validPreview(int... pairs) {
        return preview(1, 0, 0, 0, 2, entries(pairs));
    }

    static PreviewMessage decode(byte[] data) throws MalformedMessageException {
        return ClientCodec.decodePreview(data, 2);
    }

    @Test
    void decodersRejectMalformedMessages() throws Exception {
        byte[] valid = validPreview(7, 0);
        assertNotNull(decode(valid));
        assertMalformed(() -> ClientCodec.decodeHello(new byte[(1 << 20) + 1]));
        assertMalformed(() -> decode(new byte[(1 << 20) + 1]));
        assertMalformed(() -> ClientCodec.decodeHello(bytes(2, 1, 1)));
        assertMalformed(() -> ClientCodec.decodeHello(bytes(2, 1, 1, 1, 0)));
        assertMalformed(() -> decode(Arrays.copyOf(valid, valid.length - 1)));
        assertMalformed(() -> decode(Arrays.copyOf(valid, valid.length + 1)));
        assertMalformed(() -> decode(bytes(1, 2)));
        assertMalformed(() -> decode(preview(0, 0, 0, 0, 2, entries())));
        assertMalformed(() -> decode(preview(1, 0, 2, 0, 2, entries())));
        assertMalformed(() -> decode(preview(1, 0, 0, 6, 2, entries())));
        assertMalformed(() -> decode(preview(1, 0, 0, 0, 0, entries())));
        assertMalformed(() -> decode(preview(1, 0, 0, 0, 1025, entries())));
        assertMalformed(() -> decode(preview(1, 0, 0, 0, 2, w -> {
            for (int i = 0; i < 4099; i++) {
                w.varint(i == 0 ? 4097 : 0);
            }
        })));
        assertMalformed(() -> decode(preview(1, 0, 0, 0, 2, w -> w.varint(100).varint(0))));
        assertMalformed(() -> decode(validPreview(0, 0, 1, 0, 1, 0)));
        assertMalformed(() -> decode(preview(1, Protocol.PREVIEW_OUTLINE_ONLY, 0, 0, 2, entries(0, 0))));
        assertMalformed(() -> decode(validPreview(1, 0, 0, 0)));
        assertMalformed(() -> decode(validPreview(8, 0)));
        assertMalformed(() -> decode(validPreview(0, 3)));
        assertMalformed(() -> decode(validPreview(0, 4)));
        assertNull(ClientCodec.decodeHello(bytes(9)));
        assertNull(decode(bytes(9)));
    }

    @Test
    void previewRoundTrips() throws Exception {
        assertEquals(new Preview(7, 9, new AimTarget(-5, 64, 7, 3, 1), "Line", 0xBEEF, new Preview.Counts(3, 2, 1),
                new Preview.Box(-6, 60, 5, 2, 2, 2), List.of("minecraft:stone"),
                new Preview.Entries(new int[] {1, 4}, new int[] {1, 2})), decode(preview(7, 9, 1, 3, 2, entries(1, 1, 3, 2))));
        assertEquals(new Preview.Counts(3, 2, 1), ((Preview) decode(validPreview())).totals());
    }

    @Test
    void encodeLayouts() {
        assertArrayEquals(bytes(1, 1, 3, '1', '.', '0', 0xAC, 0x02),
                ClientCodec.encode(new HelloMessage.ClientHello(1, "1.0", 300)));
        assertArrayEquals(bytes(1, 0xFF, 0xFF, 0xFF, 0xFE, 0, 0, 0, 64, 1, 2, 3, 4, 5, 1),
                ClientCodec.encode(new ActionMessage.Aim(new AimTarget(-2, 64, 0x01020304, 5, 1))));
        assertArrayEquals(bytes(2), ClientCodec.encode(new ActionMessage.NoTarget()));
        assertArrayEquals(bytes(3), ClientCodec.encode(new ActionMessage.Reroll()));
    }

    @Test
    void byteReader() throws Exception {
        assertMalformed(() -> reader(0, 0, 0).i32());
        assertMalformed(() -> reader(2).bool());
        assertMalformed(() -> reader(0x80, 0x80, 0x80, 0x80, 0x80, 0).varint());
        assertMalformed(() -> reader(0x80, 0x80, 0x80, 0x80, 0x08).varint());
        assertMalformed(() -> reader(3, 'a', 'b', 'c').string(2));
        assertMalformed(() -> reader(3, 'a').string(9));
        assertMalformed(() -> reader(1, 0xFF).string(9));
        assertMalformed(() -> reader(0).expectEnd());
        assertEquals(300, reader(0xAC, 0x02).varint());
        assertEquals(Integer.MAX_VALUE, reader(0xFF, 0xFF, 0xFF, 0xFF, 0x07).varint());
        assertEquals(0x80000001, reader(0x80, 0, 0, 1).i32());
        assertEquals("\u00E4x", reader(3, 0xC3, 0xA4, 'x').string(3));
    }

    @Test
    void text() {
        assertEquals("GoldLine!", Text.plain("\u00A76Gold\nLine\u00A7r\t!"));
        assertEquals("a\u00E4", Text.truncateUtf8("a\u00E4\u20AC", 5));
        assertEquals("a", Text.truncateUtf8("a\uD83D\uDE00", 4));
        assertEquals("a\uD83D\uDE00", Text.truncateUtf8("a\uD83D\uDE00", 5));
    }
}
