// Stand-in for Blaze3D's VertexConsumer: keeps each vertex's position and colour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public final class VertexConsumer {
	private final List<Vertex> vertices = new ArrayList<>();

	public VertexConsumer addVertex(float x, float y, float z) {
		vertices.add(new Vertex(x, y, z, 0));
		return this;
	}

	/**
	 * This stub keeps only position and colour; the uv, overlay, light and normal arguments are
	 * dropped.
	 */
	public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
			float normalX, float normalY, float normalZ) {
		vertices.add(new Vertex(x, y, z, color));
	}

	public VertexConsumer setColor(int color) {
		final Vertex last = vertices.removeLast();
		vertices.add(new Vertex(last.x(), last.y(), last.z(), color));
		return this;
	}

	public VertexConsumer setNormal(float x, float y, float z) {
		return this;
	}

	public VertexConsumer setLineWidth(float width) {
		return this;
	}

	/** Host side: the vertices received. */
	public List<Vertex> vertices() {
		return vertices;
	}

	public record Vertex(float x, float y, float z, int color) {
	}
}
