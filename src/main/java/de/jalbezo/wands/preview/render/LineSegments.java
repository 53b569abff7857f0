/*
 * Stores 3D line segments in one flat float array, six floats per segment, and writes them out as
 * pairs of line vertices. addBox lays down the twelve edges of a box. addCornerBrackets and
 * addDashedBox first build a box in a scratch instance, then append shorter pieces of each edge
 * here. stream transforms both endpoints by the pose and gives them the segment's direction as a
 * shared normal.
 */
package de.jalbezo.wands.preview.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A box-local, growable line list. */
final class LineSegments {
	private static final int FLOATS_PER_SEGMENT = 2 * 3;

	/**
	 * Starts with room for 16 segments; size counts floats, not segments.
	 */
	private float[] data = new float[16 * FLOATS_PER_SEGMENT];
	private int size;

	boolean isEmpty() {
		return size == 0;
	}

	int segments() {
		return size / FLOATS_PER_SEGMENT;
	}

	void add(float x0, float y0, float z0, float x1, float y1, float z1) {
		// One doubling always suffices because capacity starts at 96 floats and only grows.
		if (size + FLOATS_PER_SEGMENT > data.length) {
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[size++] = x0;
		data[size++] = y0;
		data[size++] = z0;
		data[size++] = x1;
		data[size++] = y1;
		data[size++] = z1;
	}

	void addBox(float x0, float y0, float z0, float x1, float y1, float z1) {
		// Four x-parallel edges, then four y-parallel, then four z-parallel.
		add(x0, y0, z0, x1, y0, z0);
		add(x0, y1, z0, x1, y1, z0);
		add(x0, y0, z1, x1, y0, z1);
		add(x0, y1, z1, x1, y1, z1);
		add(x0, y0, z0, x0, y1, z0);
		add(x1, y0, z0, x1, y1, z0);
		add(x0, y0, z1, x0, y1, z1);
		add(x1, y0, z1, x1, y1, z1);
		add(x0, y0, z0, x0, y0, z1);
		add(x1, y0, z0, x1, y0, z1);
		add(x0, y1, z0, x0, y1, z1);
		add(x1, y1, z0, x1, y1, z1);
	}

	/** Corner brackets: each box edge gets short segments at both ends, leaving the middle open. */
	void addCornerBrackets(float x0, float y0, float z0, float x1, float y1, float z1, float length) {
		LineSegments edges = new LineSegments();
		edges.addBox(x0, y0, z0, x1, y1, z1);
		for (int i = 0; i < edges.size; i += FLOATS_PER_SEGMENT) {
			float ex = edges.data[i];
			float ey = edges.data[i + 1];
			float ez = edges.data[i + 2];
			float dx = edges.data[i + 3] - ex;
			float dy = edges.data[i + 4] - ey;
			float dz = edges.data[i + 5] - ez;
			// Every box edge runs along a single axis, so the sum of absolute deltas equals its
			// true length without a square root.
			float edgeLength = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
			// t is the bracket's fraction of the edge, capped at 0.5 so both ends' brackets meet
			// instead of overlapping; an edge of 1 with length 0.25 gives t = 0.25, covering the
			// first and last quarters.
			float t = Math.min(0.5f, length / edgeLength);

			add(ex, ey, ez, ex + dx * t, ey + dy * t, ez + dz * t);
			add(ex + dx * (1 - t), ey + dy * (1 - t), ez + dz * (1 - t), ex + dx, ey + dy, ez + dz);
		}
	}

	/** A dashed silhouette; used for the preview extent so it reads differently from set outlines. */
	void addDashedBox(float x0, float y0, float z0, float x1, float y1, float z1, float dash, float gap) {
		LineSegments edges = new LineSegments();
		edges.addBox(x0, y0, z0, x1, y1, z1);
		for (int i = 0; i < edges.size; i += FLOATS_PER_SEGMENT) {
			float ex = edges.data[i];
			float ey = edges.data[i + 1];
			float ez = edges.data[i + 2];
			float dx = edges.data[i + 3] - ex;
			float dy = edges.data[i + 4] - ey;
			float dz = edges.data[i + 5] - ez;
			float edgeLength = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
			// Dashes begin every dash + gap along the edge, and the last is clipped to the edge
			// end; an edge of 2 with dash 0.5 and gap 0.25 gives pieces 0–0.5, 0.75–1.25 and
			// 1.5–2. A zero-length edge yields no dashes.
			for (float start = 0; start < edgeLength; start += dash + gap) {
				float from = start / edgeLength;
				// Converts distances along the edge into fractions of the delta vector.
				float to = Math.min(start + dash, edgeLength) / edgeLength;
				add(ex + dx * from, ey + dy * from, ez + dz * from, ex + dx * to, ey + dy * to, ez + dz * to);
			}
		}
	}

	/** Emits every non-degenerate segment as two line vertices with colour, normal and width. */
	void stream(PoseStack.Pose pose, VertexConsumer out, int argb, float width) {
		Matrix4f matrix = pose.pose();
		Vector3f position = new Vector3f();
		Vector3f normal = new Vector3f();
		for (int i = 0; i < size; i += FLOATS_PER_SEGMENT) {
			float dx = data[i + 3] - data[i];
			float dy = data[i + 4] - data[i + 1];
			float dz = data[i + 5] - data[i + 2];
			float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			// A zero-length segment has no direction to normalise, so it is skipped.
			if (length == 0) {
				continue;
			}
			// The unit direction is transformed by the pose's normal transform and shared by both
			// vertices of the segment.
			pose.transformNormal(dx / length, dy / length, dz / length, normal);

			matrix.transformPosition(data[i], data[i + 1], data[i + 2], position);
			out.addVertex(position.x, position.y, position.z).setColor(argb).setNormal(normal.x, normal.y, normal.z).setLineWidth(width);
			matrix.transformPosition(data[i + 3], data[i + 4], data[i + 5], position);
			out.addVertex(position.x, position.y, position.z).setColor(argb).setNormal(normal.x, normal.y, normal.z).setLineWidth(width);
		}
	}
}
