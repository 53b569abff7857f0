// Stand-in for Minecraft's Component: literal or translatable text with siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	static MutableComponent empty() {
		return literal("");
	}

	/** The plain text, translated, with every sibling after it. */
	String getString();

	List<Component> getSiblings();
}
