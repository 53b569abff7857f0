package de.jalbezo.wands.preview.protocol;

import java.nio.charset.StandardCharsets;

/** Cleans strings that come from the server before they reach the screen or the wire. Plain Java. */
public final class Text {
    private Text() {}

    /** Drops {@code §} formatting codes (with the character after them) and control characters. */
    public static String plain(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\u00A7') {
                i++;
            } else if (!Character.isISOControl(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Cuts to at most {@code maxBytes} UTF-8 bytes without splitting a character. */
    public static String truncateUtf8(String value, int maxBytes) {
        int bytes = 0;
        int end = 0;
        while (end < value.length()) {
            int codePoint = value.codePointAt(end);
            int size = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            end += Character.charCount(codePoint);
        }
        return value.substring(0, end);
    }
}
