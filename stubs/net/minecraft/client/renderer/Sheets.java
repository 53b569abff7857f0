// Stand-in for Minecraft's Sheets: the translucent block sheet the ghosts draw with.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class Sheets {
	private static final RenderType TRANSLUCENT_BLOCK_ITEM_SHEET = new RenderType("translucent_block_item_sheet");

	private Sheets() {}

	public static RenderType translucentBlockItemSheet() {
		return TRANSLUCENT_BLOCK_ITEM_SHEET;
	}
}
