// Stand-in for Minecraft's VoxelShape: a union of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
	private final List<double[]> boxes;

	private VoxelShape(List<double[]> boxes) {
		this.boxes = boxes;
	}

	public static VoxelShape empty() {
		return new VoxelShape(List.of());
	}

	public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
		return new VoxelShape(List.of(new double[] {x0, y0, z0, x1, y1, z1}));
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	/** Host side: each box as {x0, y0, z0, x1, y1, z1}. */
	public List<double[]> boxes() {
		return boxes;
	}

	/** The twelve edges of each box. */
	public void forAllEdges(EdgeConsumer consumer) {
		for (double[] b : boxes) {
			// i picks the low or high side of the two axes across the edge.
			for (int i = 0; i < 4; i++) {
				final int first = 3 * (i & 1);
				final int second = 3 * (i >> 1);
				consumer.consume(b[0], b[1 + first], b[2 + second], b[3], b[1 + first], b[2 + second]);
				consumer.consume(b[first], b[1], b[2 + second], b[first], b[4], b[2 + second]);
				consumer.consume(b[first], b[1 + second], b[2], b[first], b[1 + second], b[5]);
			}
		}
	}

	public interface EdgeConsumer {
		void consume(double x0, double y0, double z0, double x1, double y1, double z1);
	}
}
