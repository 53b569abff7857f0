/*
 * Turns a block-state string into a BlockState, looked up either in the game's built-in block
 * registry or in a supplied block lookup, with no exception escaping to the caller.
 */
package de.jalbezo.wands.preview.render;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Parses a Brigadier block-state string ({@code minecraft:vine[east=true]}) into a live state. */
public final class BlockStates {
	private BlockStates() {}

	public static @Nullable BlockState parse(String value) {
		// Uses the built-in block registry as the lookup for the two-argument overload.
		return parse(BuiltInRegistries.BLOCK, value);
	}

	/** Any parse failure or trailing input yields null. */
	public static @Nullable BlockState parse(HolderLookup<Block> blocks, String value) {
		try {
			StringReader reader = new StringReader(value);
			BlockState state = BlockStateParser.parseForBlock(blocks, reader, false).blockState();
			// The parser stops after the block id and any bracketed properties, so unread
			// characters mean extra text followed the state, as in "minecraft:stone x", which
			// yields null.
			return reader.canRead() ? null : state;
		} catch (CommandSyntaxException ignored) {
			return null;
		}
	}
}
