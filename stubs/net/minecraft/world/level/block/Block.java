// Stand-in for Minecraft's Block: a name, its properties (the first value is the default),
// how it renders, whether it is opaque and tinted, and its shape per state.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record Block(
		Identifier id,
		Map<String, List<String>> properties,
		RenderShape renderShape,
		boolean opaque,
		boolean tinted,
		Function<BlockState, VoxelShape> shape) {

	public BlockState defaultBlockState() {
		final Map<String, String> values = new HashMap<>();
		properties.forEach((name, allowed) -> values.put(name, allowed.getFirst()));
		return new BlockState(this, Map.copyOf(values));
	}
}
