/*
 * Stores ghost block faces in three parallel growable arrays indexed by the quad count, then
 * writes them to a vertex consumer. add copies a baked quad's face normal, its four positions
 * scaled about the cell center, its four texture coordinates and a tint with the alpha stripped.
 * stream transforms these by the given pose and emits vertices whose colour joins each tint with
 * one shared alpha.
 */
package de.jalbezo.wands.preview.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.ARGB;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Ghost block faces as baked quads, stored compactly and streamed at full
 * brightness with a per-quad tint and a shared alpha.
 */
final class TexturedQuads {
    // Per vertex: x, y, z, u, v.
    private static final int FLOATS_PER_VERTEX = 5;
    /**
     * Four vertices of five floats each, so 20 floats per quad.
     */
    private static final int FLOATS_PER_QUAD = 4 * FLOATS_PER_VERTEX;

    /**
     * Room for 64 quads at first; add doubles all three arrays together.
     */
    private float[] vertices = new float[64 * FLOATS_PER_QUAD];
    private float[] normals = new float[64 * 3];
    private int[] rgb = new int[64];                    // 0xRRGGBB per quad
    private int quads;

    boolean isEmpty() {
        return quads == 0;
    }

    /** Adds one quad, scaled about the center of the cell at x, y, z. */
    void add(final BakedQuad quad, final float x, final float y, final float z,
            final float scale, final int color) {
        // The arrays are full when the count reaches capacity, and growing all three keeps them
        // aligned: 64 quads grow to room for 128, with 2560 vertex floats and 384 normal floats.
        if (quads == rgb.length) {
            rgb = Arrays.copyOf(rgb, quads * 2);
            normals = Arrays.copyOf(normals, quads * 2 * 3);
            vertices = Arrays.copyOf(vertices, quads * 2 * FLOATS_PER_QUAD);
        }
        final Vector3fc normal = quad.direction().getUnitVec3f();
        normals[quads * 3] = normal.x();
        normals[quads * 3 + 1] = normal.y();
        normals[quads * 3 + 2] = normal.z();
        final int base = quads * FLOATS_PER_QUAD;
        for (int v = 0; v < 4; v++) {
            final Vector3fc position = quad.position(v);
            final long uv = quad.packedUV(v);
            final int at = base + v * FLOATS_PER_VERTEX;
            // Scales about the cell center: with a scale of 0.5, a corner at 0 maps to x + 0.25
            // and a corner at 1 maps to x + 0.75.
            vertices[at] = x + 0.5f + (position.x() - 0.5f) * scale;
            vertices[at + 1] = y + 0.5f + (position.y() - 0.5f) * scale;
            vertices[at + 2] = z + 0.5f + (position.z() - 0.5f) * scale;
            vertices[at + 3] = UVPair.unpackU(uv);
            vertices[at + 4] = UVPair.unpackV(uv);
        }
        // The alpha bits are dropped so that the alpha passed to stream alone sets the opacity.
        rgb[quads++] = color & 0x00FFFFFF;
    }

    void stream(final PoseStack.Pose pose, final VertexConsumer out, final float alpha) {
        final Matrix4f matrix = pose.pose();
        final Vector3f position = new Vector3f();
        final Vector3f normal = new Vector3f();
        for (int q = 0; q < quads; q++) {
            // The normal is transformed once per quad and shared by its four vertices.
            pose.transformNormal(normals[q * 3], normals[q * 3 + 1], normals[q * 3 + 2], normal);
            final int color = ARGB.color(alpha, rgb[q]);
            final int base = q * FLOATS_PER_QUAD;
            for (int v = 0; v < 4; v++) {
                final int at = base + v * FLOATS_PER_VERTEX;
                matrix.transformPosition(vertices[at], vertices[at + 1], vertices[at + 2], position);
                out.addVertex(position.x, position.y, position.z, color,
                        vertices[at + 3], vertices[at + 4],
                        OverlayTexture.NO_OVERLAY, 15728880,
                        normal.x, normal.y, normal.z);
            }
        }
    }
}
