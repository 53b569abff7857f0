// Stand-in for Fabric API's LevelRenderContext, with the host's frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.phys.Vec3;

public record LevelRenderContext(LevelRenderState levelState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
	/** Host side: renders one frame from the camera position and returns what was submitted. */
	public static SubmitNodeCollector frame(Vec3 camera) {
		final LevelRenderContext context = new LevelRenderContext(new LevelRenderState(), new PoseStack(), new SubmitNodeCollector());
		context.levelState.cameraRenderState.pos = camera;
		LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
		return context.submitNodeCollector;
	}
}
