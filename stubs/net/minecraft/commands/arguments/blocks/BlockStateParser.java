// Stand-in for Minecraft's BlockStateParser: reads namespace:path[name=value,...] and leaves
// whatever follows unread.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
	private BlockStateParser() {}

	public static BlockResult parseForBlock(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt)
			throws CommandSyntaxException {
		final int start = reader.getCursor();
		// Upper-case and non-ASCII letters pass here, which Minecraft's identifier rules reject.
		while (reader.canRead() && (Character.isLetterOrDigit(reader.peek()) || "_-.:/".indexOf(reader.peek()) >= 0)) {
			reader.skip();
		}
		final String name = reader.getString().substring(start, reader.getCursor());
		final int colon = name.indexOf(':');
		final Identifier id = colon < 0
				? Identifier.fromNamespaceAndPath("minecraft", name)
				: Identifier.fromNamespaceAndPath(name.substring(0, colon), name.substring(colon + 1));
		final Block block = blocks.get(id).orElseThrow(() -> new CommandSyntaxException("unknown block " + id));

		BlockState state = block.defaultBlockState();
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			while (true) {
				if (!reader.canRead()) {
					throw new CommandSyntaxException("unclosed properties of " + id);
				}
				if (reader.peek() == ']') {
					reader.skip();
					break;
				}
				final String property = reader.readUnquotedString();
				final List<String> allowed = block.properties().get(property);
				if (allowed == null) {
					throw new CommandSyntaxException("unknown property " + property + " of " + id);
				}
				reader.expect('=');
				final String value = reader.readUnquotedString();
				if (!allowed.contains(value)) {
					throw new CommandSyntaxException("unknown value " + value + " of " + property);
				}
				// A property given twice simply overwrites the earlier value here, while
				// Minecraft's parser rejects the repeat.
				state = state.setValue(property, value);
				if (reader.canRead() && reader.peek() == ',') {
					reader.skip();
				}
			}
		}
		return new BlockResult(state);
	}

	public record BlockResult(BlockState blockState) {
	}
}
