// Stand-in for Minecraft's BakedQuad: one face of a block model, in block units.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
	public Vector3fc position(int vertex) {
		return positions[vertex];
	}

	public long packedUV(int vertex) {
		return packedUVs[vertex];
	}

	public record MaterialInfo(int tintIndex) {
	}
}
