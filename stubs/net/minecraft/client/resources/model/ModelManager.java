// Stand-in for Minecraft's ModelManager: the current block models, replaced by a resource reload.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;

public final class ModelManager {
	private BlockStateModelSet blockStateModels = new BlockStateModelSet();

	public BlockStateModelSet getBlockStateModelSet() {
		return blockStateModels;
	}

	/** Host side: a resource reload bakes a new set. */
	public void reload() {
		blockStateModels = new BlockStateModelSet();
	}
}
