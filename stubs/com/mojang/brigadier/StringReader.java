// Stand-in for Brigadier's StringReader: a cursor over a command string.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public void skip() {
		cursor++;
	}

	/** Letters, digits and {@code _-.+}; may be empty. */
	public String readUnquotedString() {
		final int start = cursor;
		// Character.isLetterOrDigit also accepts non-ASCII letters and digits, unlike Brigadier,
		// which allows only ASCII ones here.
		while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) {
			skip();
		}
		return string.substring(start, cursor);
	}

	public void expect(char c) throws CommandSyntaxException {
		if (!canRead() || peek() != c) {
			throw new CommandSyntaxException("expected '" + c + "' at " + cursor);
		}
		skip();
	}
}
