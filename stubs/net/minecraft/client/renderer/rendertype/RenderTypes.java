// Stand-in for Minecraft's RenderTypes: the fill and line types the renderer names.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
	private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box");
	private static final RenderType LINES_TRANSLUCENT_NO_DEPTH_WRITE = new RenderType("lines_translucent_no_depth_write");

	private RenderTypes() {}

	public static RenderType debugFilledBox() {
		return DEBUG_FILLED_BOX;
	}

	public static RenderType linesTranslucentNoDepthWrite() {
		return LINES_TRANSLUCENT_NO_DEPTH_WRITE;
	}
}
