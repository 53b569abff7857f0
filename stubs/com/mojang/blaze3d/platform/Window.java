// Stand-in for Blaze3D's Window: a fixed line width.
package com.mojang.blaze3d.platform;

public final class Window {
	public float getAppropriateLineWidth() {
		return 2.5f;
	}
}
