// Stand-in for Minecraft's HitResult: what the crosshair rests on.
package net.minecraft.world.phys;

public abstract class HitResult {
	public abstract Type getType();

	public enum Type {
		/**
		 * Only BLOCK here, though Minecraft's HitResult.Type also has MISS and ENTITY.
		 */
		BLOCK
	}
}
