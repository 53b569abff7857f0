// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, Map<String, String> values) {
	public BlockState setValue(String property, String value) {
		final Map<String, String> changed = new HashMap<>(values);
		changed.put(property, value);
		return new BlockState(block, Map.copyOf(changed));
	}

	public String getValue(String property) {
		return values.get(property);
	}

	public RenderShape getRenderShape() {
		return block.renderShape();
	}

	/** Opaque and filling the whole cell. */
	public boolean isSolidRender() {
		return block.opaque() && shape().boxes().stream().anyMatch(box -> Arrays.equals(box, new double[] {0, 0, 0, 1, 1, 1}));
	}

	public VoxelShape getShape(ClientLevel level, BlockPos pos) {
		return shape();
	}

	/** Host side: the shape, which needs no level here. */
	public VoxelShape shape() {
		return block.shape().apply(this);
	}

	public long getSeed(BlockPos pos) {
		return pos.getX() * 3_129_871L ^ pos.getZ() * 116_129_781L ^ pos.getY();
	}

	public Vec3 getOffset(BlockPos pos) {
		return Vec3.ZERO;
	}
}
