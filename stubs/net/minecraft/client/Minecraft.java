// Stand-in for the Minecraft client: the host sets the public fields and runs the game around the mod.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public final class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public ClientLevel level;
	public LocalPlayer player;
	public HitResult hitResult;
	public final Gui gui = new Gui();
	public final Font font = new Font();
	public final Options options = new Options();

	private final ModelManager modelManager = new ModelManager();
	private final BlockColors blockColors = new BlockColors();
	private final SoundManager soundManager = new SoundManager();
	private final Window window = new Window();

	private Minecraft() {}

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	/** Runs the task; the host has a single thread. */
	public void execute(Runnable task) {
		// Runs the task at once on the calling thread from any thread, whereas Minecraft queues a
		// call made off its render thread for that thread to run.
		task.run();
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public BlockColors getBlockColors() {
		return blockColors;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public Window getWindow() {
		return window;
	}
}
