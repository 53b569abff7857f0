// Stand-in for Minecraft's SoundEvents: the two sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
	public static final Holder<SoundEvent> NOTE_BLOCK_BASS =
			new Holder<>(new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "block.note_block.bass")));
	public static final SoundEvent BOOK_PAGE_TURN =
			new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "item.book.page_turn"));

	private SoundEvents() {}
}
