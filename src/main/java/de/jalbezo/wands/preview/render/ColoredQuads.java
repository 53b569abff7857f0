/*
 * Collects axis-aligned boxes as solid-colour quads and later streams them as pose-transformed
 * vertices. Corner positions and colours live in parallel arrays indexed by quad number. addBox
 * feeds six quads through quad, which grows both arrays together. stream then walks the quads in
 * insertion order, four corners each.
 */
package de.jalbezo.wands.preview.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.util.ARGB;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A growable batch of solid-colour quads, used for removal and fallback fills. */
final class ColoredQuads {
	/**
	 * Four corners of three floats each, so quad q starts at positions[q * 12].
	 */
	private static final int FLOATS_PER_QUAD = 4 * 3;

	private float[] positions = new float[16 * FLOATS_PER_QUAD];
	/**
	 * Room for 16 quads, matching the 16 * 12 floats reserved in positions.
	 */
	private int[] colors = new int[16];
	private int quads;

	boolean isEmpty() {
		return quads == 0;
	}

	void addBox(float x0, float y0, float z0, float x1, float y1, float z1, int argb) {
		// Faces in order: bottom, top, the z0 side, the z1 side, the x0 side and the x1 side, each
		// given as four corners in winding order.
		quad(argb, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
		quad(argb, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
		quad(argb, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
		quad(argb, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
		quad(argb, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
		quad(argb, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
	}

	private void quad(int argb, float... corners) {
		// Both arrays double together, so positions.length stays colors.length * 12; at 16 quads,
		// colors grows to 32 and positions to 384.
		if (quads == colors.length) {
			colors = Arrays.copyOf(colors, quads * 2);
			positions = Arrays.copyOf(positions, quads * 2 * FLOATS_PER_QUAD);
		}
		// Copies the first 12 floats, so each call must pass exactly four corners.
		System.arraycopy(corners, 0, positions, quads * FLOATS_PER_QUAD, FLOATS_PER_QUAD);
		colors[quads++] = argb;
	}

	/** Transforms each corner by the pose and scales every quad's alpha by {@code alphaFactor}. */
	void stream(PoseStack.Pose pose, VertexConsumer out, float alphaFactor) {
		Matrix4f matrix = pose.pose();
		Vector3f position = new Vector3f();
		for (int q = 0, o = 0; q < quads; q++) {
			// Only alpha is scaled per quad; o advances by 3 per corner and stays at q * 12.
			int color = ARGB.multiplyAlpha(colors[q], alphaFactor);
			for (int v = 0; v < 4; v++, o += 3) {
				matrix.transformPosition(positions[o], positions[o + 1], positions[o + 2], position);
				out.addVertex(position.x, position.y, position.z).setColor(color);
			}
		}
	}
}
