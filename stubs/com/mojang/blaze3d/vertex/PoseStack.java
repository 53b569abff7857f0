// Stand-in for Blaze3D's PoseStack: a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.push(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void pushPose() {
		final Pose top = last();
		poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
	}

	public void popPose() {
		poses.pop();
	}

	public Pose last() {
		return poses.peek();
	}

	public void translate(double x, double y, double z) {
		last().pose.translate((float) x, (float) y, (float) z);
	}

	public record Pose(Matrix4f pose, Matrix3f normal) {
		/**
		 * This stub always normalizes, while Minecraft's Pose skips that when its normals are
		 * trusted.
		 */
		public Vector3f transformNormal(float x, float y, float z, Vector3f destination) {
			return normal.transform(destination.set(x, y, z)).normalize();
		}
	}
}
