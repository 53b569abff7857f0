// Stand-in for Minecraft's BuiltInRegistries: a handful of blocks, one of each kind the preview meets.
package net.minecraft.core.registries;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BuiltInRegistries {
	private static final VoxelShape FULL = VoxelShape.box(0, 0, 0, 1, 1, 1);

	private static final Map<Identifier, Block> BLOCKS = List.of(
			block("air", RenderShape.INVISIBLE, false, false, VoxelShape.empty()),
			block("stone", RenderShape.MODEL, true, false, FULL),
			block("glass", RenderShape.MODEL, false, false, FULL),
			block("grass_block", RenderShape.MODEL, true, true, FULL),
			new Block(Identifier.fromNamespaceAndPath("minecraft", "oak_slab"),
					Map.of("type", List.of("bottom", "top", "double")), RenderShape.MODEL, true, false,
					state -> switch (state.getValue("type")) {
						case "bottom" -> VoxelShape.box(0, 0, 0, 1, 0.5, 1);
						case "top" -> VoxelShape.box(0, 0.5, 0, 1, 1, 1);
						default -> FULL;
					}),
			block("water", RenderShape.INVISIBLE, false, false, VoxelShape.empty()))
			.stream().collect(Collectors.toMap(Block::id, Function.identity()));

	/**
	 * Only these six blocks are present, so any other id gives an empty Optional, where
	 * Minecraft's registry holds every vanilla block.
	 */
	public static final HolderLookup<Block> BLOCK = id -> Optional.ofNullable(BLOCKS.get(id));

	private BuiltInRegistries() {}

	private static Block block(String name, RenderShape renderShape, boolean opaque, boolean tinted, VoxelShape shape) {
		return new Block(Identifier.fromNamespaceAndPath("minecraft", name), Map.of(), renderShape, opaque, tinted,
				state -> shape);
	}
}
