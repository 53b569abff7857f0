// Stand-in for Minecraft's BlockTintSource: the colour of one tint index in the level.
package net.minecraft.client.color.block;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
	int colorInWorld(BlockState state, ClientLevel level, BlockPos pos);
}
