// Stand-in for Minecraft's BlockStateModelSet: each state's model is one part holding a quad per
// face of each box of its shape; faces on the cell's boundary are culled with their direction.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class BlockStateModelSet {
	private static final long[] UVS = {UVPair.pack(0, 0), UVPair.pack(1, 0), UVPair.pack(1, 1), UVPair.pack(0, 1)};

	private int handedOut;

	public BlockStateModel get(BlockState state) {
		handedOut++;
		final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
		final List<BakedQuad> unculled = new ArrayList<>();
		final BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(state.block().tinted() ? 0 : -1);
		for (double[] box : state.shape().boxes()) {
			for (Direction face : Direction.values()) {
				final int axis = face.getAxis().ordinal();
				final boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
				final double[] at = {0, 0, 0};
				at[axis] = positive ? box[axis + 3] : box[axis];
				// The two other axes run low-high around the face.
				final int u = (axis + 1) % 3;
				final int v = (axis + 2) % 3;
				final Vector3fc[] corners = new Vector3fc[4];
				for (int i = 0; i < 4; i++) {
					at[u] = i == 1 || i == 2 ? box[u + 3] : box[u];
					at[v] = i >= 2 ? box[v + 3] : box[v];
					corners[i] = new Vector3f((float) at[0], (float) at[1], (float) at[2]);
				}
				final BakedQuad quad = new BakedQuad(corners, UVS, face, material);
				if (at[axis] == (positive ? 1 : 0)) {
					culled.computeIfAbsent(face, f -> new ArrayList<>()).add(quad);
				} else {
					unculled.add(quad);
				}
			}
		}
		final BlockStateModelPart part = direction -> direction == null ? unculled : culled.getOrDefault(direction, List.of());
		return (random, parts) -> parts.add(part);
	}

	/** Host side: how many models this set handed out, so a rebuild against it shows. */
	public int handedOut() {
		return handedOut;
	}
}
