// Stand-in for Minecraft's LevelRenderState: only the camera.
package net.minecraft.client.renderer.state;

public final class LevelRenderState {
	public final CameraRenderState cameraRenderState = new CameraRenderState();
}
