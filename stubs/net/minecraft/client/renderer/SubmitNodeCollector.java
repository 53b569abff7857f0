// Stand-in for Minecraft's SubmitNodeCollector: runs each custom geometry submission at once
// into its own VertexConsumer and keeps it with its render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class SubmitNodeCollector {
	private final List<Submission> submissions = new ArrayList<>();

	public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
		final VertexConsumer buffer = new VertexConsumer();
		renderer.render(poseStack.last(), buffer);
		submissions.add(new Submission(type, buffer));
	}

	/** Host side: the submissions, in order. */
	public List<Submission> submissions() {
		return submissions;
	}

	/** Host side: the vertices drawn per render type name. */
	public Map<String, Integer> vertexCounts() {
		final Map<String, Integer> counts = new LinkedHashMap<>();
		submissions.forEach(s -> counts.merge(s.type().name(), s.buffer().vertices().size(), Integer::sum));
		return counts;
	}

	public record Submission(RenderType type, VertexConsumer buffer) {
	}

	public interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer buffer);
	}
}
