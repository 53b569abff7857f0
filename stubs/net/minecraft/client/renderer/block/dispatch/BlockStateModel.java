// Stand-in for Minecraft's BlockStateModel: hands out the parts of one state's model.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public interface BlockStateModel {
	void collectParts(RandomSource random, List<BlockStateModelPart> parts);
}
