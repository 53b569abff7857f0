// Stand-in for Minecraft's BlockColors: tinted blocks get one source, a plain grass green.
package net.minecraft.client.color.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public final class BlockColors {
	public static final int GRASS = 0x79C05A;

	public List<BlockTintSource> getTintSources(BlockState state) {
		return state.block().tinted() ? List.of((tinted, level, pos) -> GRASS) : List.of();
	}
}
